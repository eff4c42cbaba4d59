/*
 * Names the MDisk group to delete and carries a boxed force flag that stays null until set.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMDiskGroupDeleteParam {
	private String mdiskGroup;
	private Boolean force;

	public String getMdiskGroup() {
		return mdiskGroup;
	}

	public void setMdiskGroup(String mdiskGroup) {
		this.mdiskGroup = mdiskGroup;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
