/*
 * Holds one nullable force flag; null means unset rather than false.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCVolumeDeleteParam {
	private Boolean force;

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
