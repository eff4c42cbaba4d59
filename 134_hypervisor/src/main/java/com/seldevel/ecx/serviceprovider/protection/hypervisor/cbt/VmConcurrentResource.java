/*
 * Identifies a virtual machine by name plus UUID, so concurrency checks can tell whether two
 * resources refer to the same VM.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.concurrent.ConcurrentResource;

public class VmConcurrentResource implements ConcurrentResource {
	private final String vmName;
	private final String uuid;
	
	public VmConcurrentResource(String vmName, String uuid) {
		this.vmName = vmName;
		this.uuid = uuid;
	}

	public static VmConcurrentResource from(HypervisorVmInfo vm) {
		return new VmConcurrentResource(vm.getName(), vm.getUuid());
	}

	/**
	 * Any other ConcurrentResource type never matches. Both name and UUID must be equal ignoring
	 * case, and a null name or UUID on this object prevents a match, even against itself.
	 */
	public boolean matches(ConcurrentResource resource) {
		if(!(resource instanceof VmConcurrentResource))
			return false;
		
		VmConcurrentResource other = (VmConcurrentResource) resource;
		
		return other != null
				&& vmName != null
				&& vmName.equalsIgnoreCase(other.vmName)
				&& uuid != null
				&& uuid.equalsIgnoreCase(other.uuid);	
	}
}
