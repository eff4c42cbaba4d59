/*
 * Holds one nullable access flag; null means unset, not false.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMirrorStopParam {
	private Boolean access;

	public Boolean getAccess() {
		return access;
	}

	public void setAccess(Boolean access) {
		this.access = access;
	}
}
