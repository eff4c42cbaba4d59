/*
 * Caches nothing: each call goes straight to the client, so every lookup is a fresh request.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.VirtualMachineClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NullCache implements Cache {

	@Override
	public <Type> Type get(CacheClient<Type> client, String id) {
		// Unlike MapCache, this uses the client's own get(id), which the tag clients answer with
		// null.
		return client.get(id);
	}

	@Override
	public <Type> List<Type> get(CacheClient<Type> client) {
		return client.get();
	}

	@Override
	public Map<String, String> getTagAssociatedObjectReferences(Connection connection, HypervisorTag tag) {
		VirtualMachineClient client = new VirtualMachineClient(connection);
		// Asks the server for VMs with this tag's category and name, mapping each vm id to
		// "VirtualMachine"; a repeated id keeps one entry.
		List<VirtualMachine> vms = client.getVMsByTag(tag.getCategoryName(), tag.getName());
		Map<String, String> associatedRefs = new HashMap<>();
		for (VirtualMachine vm : vms) {
			associatedRefs.put(vm.getVm_id(), "VirtualMachine");
		}
		return associatedRefs;
	}

}
