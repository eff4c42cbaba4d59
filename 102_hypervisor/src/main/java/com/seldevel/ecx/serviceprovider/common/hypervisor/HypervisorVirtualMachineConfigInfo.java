/*
 * Exposes a virtual machine's guest hostname, OS details, network info and tools status, and links
 * back to that VM.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

public interface HypervisorVirtualMachineConfigInfo extends HypervisorObject {
	public enum OsType {
		WINDOWS,
		LINUX,
		UNKNOWN
	}

	public enum VmToolsStatus {
		NOT_INSTALLED,
		NOT_RUNNING,
		OK,
		OLD,
		UNKNOWN,
		NOT_ENABLED
	}

	HypervisorVirtualMachine getVm();

	String getGuestHostname();

	String getOsName();

	OsType getOsType();

	String getOsVersion();

	Collection<HypervisorGuestNetworkInfo> getGuestNetworkInfo();
	
	VmToolsStatus getVmToolsStatus();

	/**
	 * Returns true unless an implementation overrides it.
	 */
	default boolean isAgentSupported() {
		return true;
	}
}
