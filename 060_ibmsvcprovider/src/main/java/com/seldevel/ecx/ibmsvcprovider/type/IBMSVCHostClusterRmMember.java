/*
 * Three boxed options read only through getters; a null value must be handled before unboxing.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCHostClusterRmMember {
	private Boolean force;
	private Boolean keepmappings;
	private Boolean removemappings;

	public Boolean getForce() {
		return force;
	}

	public Boolean getKeepmappings() {
		return keepmappings;
	}

	public Boolean getRemovemappings() {
		return removemappings;
	}
}
