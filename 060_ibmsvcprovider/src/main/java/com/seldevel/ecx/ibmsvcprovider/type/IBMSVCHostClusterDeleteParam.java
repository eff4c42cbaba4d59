/*
 * Read-only view of four boxed delete options; each getter may return null, so callers must check
 * before unboxing.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCHostClusterDeleteParam {
	private Boolean force;
	private Boolean keepmapings;
	private Boolean removeallhosts;
	private Boolean removemappings;

	public Boolean getForce() {
		return force;
	}

	public Boolean getKeepmapings() {
		return keepmapings;
	}

	public Boolean getRemoveallhosts() {
		return removeallhosts;
	}

	public Boolean getRemovemappings() {
		return removemappings;
	}
}
