/*
 * Read-only view of a virtual NIC: owning VM, MAC address, network, guest network info and device
 * id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

public interface HypervisorVirtualNic extends HypervisorObject {

	HypervisorVirtualMachine getVM();
	String getMacAddress();
	HypervisorNetwork getNetwork();
	HypervisorGuestNetworkInfo getGuestNetworkInfo();
	String getVmDeviceId();
	
}
