/*
 * Wraps one network interface of an SDK virtual machine as a hypervisor NIC, tied to the VM object
 * it was created for. Its key is derived from the server and the interface id, and the native key
 * is the interface id. getNetwork wraps the interface's network for the same server, while the
 * other descriptive lookups return null or false.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;

import java.util.Collection;

public class SdkVirtualNic extends SdkPathObject implements HypervisorVirtualNic {

	/*
	 * Initialized properties
	 */
	private final SdkManagementServer server;
	private final VirtualMachine.Interface nic;
	private final HypervisorVirtualMachine vm;
	
	public SdkVirtualNic(SdkManagementServer server, VirtualMachine.Interface nic, HypervisorVirtualMachine vm) {
		// The key joins three parts with dots: the server key, "INTERFACE" followed by the
		// hypervisor type, and the interface id. The interface id is also passed as the name,
		// though getName below returns null.
		super(server.getKey() + "." + "INTERFACE" + server.getHypervisorType() + "." + nic.getInterface_id(), nic.getInterface_id(), server.getHypervisorType());
		this.server = server;
		this.nic = nic;
		this.vm = vm;
	}
	
	@Override
	public String getKey() {
		return super.getKey();
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getHypervisorType() {
		return null;
	}

	@Override
	public Object getNativeObject() {
		return null;
	}

	@Override
	public Collection<HypervisorObject> getVmContents() {
		return null;
	}

	@Override
	public Collection<HypervisorObject> getStorageContents() {
		return null;
	}

	@Override
	public boolean hasContents(ContentType type) {
		return false;
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return null;
	}

	@Override
	public String getNativeKey() {
		return nic.getInterface_id();
	}

	@Override
	public String getCloudType() {
		return null;
	}

	@Override
	public HypervisorVirtualMachine getVM() {
		// Returns the machine given to the constructor rather than looking it up through the
		// server.
		return vm;
	}

	@Override
	public String getMacAddress() {
		return null;
	}

	@Override
	public HypervisorNetwork getNetwork() {
		// A new SdkNetwork is built from the interface's network on each call.
		return new SdkNetwork(server, nic.getNetwork());
	}

	@Override
	public HypervisorGuestNetworkInfo getGuestNetworkInfo() {
		return null;
	}

	@Override
	public String getVmDeviceId() {
		return null;
	}
	
	@Override
	SdkObject getParent() {
		return null;
	}

}
