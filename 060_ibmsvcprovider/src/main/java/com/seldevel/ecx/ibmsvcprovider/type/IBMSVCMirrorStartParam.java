/*
 * Holds three nullable Boolean start options, and with no declared constructor Java supplies a
 * no-argument one that leaves all three null.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMirrorStartParam {
	private Boolean masterPrimary;
	private Boolean clean;
	private Boolean force;

	public Boolean getMasterPrimary() {
		return masterPrimary;
	}
	public void setMasterPrimary(Boolean masterPrimary) {
		this.masterPrimary = masterPrimary;
	}
	public Boolean getClean() {
		return clean;
	}
	public void setClean(Boolean clean) {
		this.clean = clean;
	}
	public Boolean getForce() {
		return force;
	}
	public void setForce(Boolean force) {
		this.force = force;
	}
}
