/*
 * Holds three nullable start options: primary as a String, and force and clean as Boolean, where
 * null stays distinct from false.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCRCConsistGroupStartParam {

	private String primary;
	private Boolean force;
	private Boolean clean;

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}

	public Boolean getClean() {
		return clean;
	}

	public void setClean(Boolean clean) {
		this.clean = clean;
	}
}
