/*
 * Holds one flag, false until set, reporting whether a CIFS mount succeeded.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

public class CbtCifsMountResult {
	private boolean issuccess;

	public boolean isIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}
}
