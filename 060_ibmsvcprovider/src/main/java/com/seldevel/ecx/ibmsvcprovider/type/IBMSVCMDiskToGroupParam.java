/*
 * Settings for adding an MDisk to a group: the group and the mdisk as Strings, an optional tier
 * and a boxed force flag. All four start null and are read back unchanged through their getters.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMDiskToGroupParam {
	private String mdiskGroup;
	private String mdisk;
	private String tier;
	private Boolean force;

	public String getMdiskGroup() {
		return mdiskGroup;
	}

	public void setMdiskGroup(String mdiskGroup) {
		this.mdiskGroup = mdiskGroup;
	}

	public String getMdisk() {
		return mdisk;
	}

	public void setMdisk(String mdisk) {
		this.mdisk = mdisk;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
