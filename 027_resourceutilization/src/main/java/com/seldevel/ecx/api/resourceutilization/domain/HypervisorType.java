/*
 * Two hypervisor kinds, each holding the lower-case string that getType returns.
 */
package com.seldevel.ecx.api.resourceutilization.domain;

public enum HypervisorType {
	VMWARE("vmware"), HYPERV("hyperv");
	
	private String type;
	
	private HypervisorType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return this.type;
	}
}
