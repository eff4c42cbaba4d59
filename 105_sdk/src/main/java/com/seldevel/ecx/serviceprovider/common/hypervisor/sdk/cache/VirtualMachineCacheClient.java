/*
 * Adapts VirtualMachineClient to CacheClient, so VMs can be fetched singly by id or as the full
 * list, keyed by getVm_id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.VirtualMachineClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

public class VirtualMachineCacheClient implements CacheClient<VirtualMachine> {
	private final VirtualMachineClient client;

	public VirtualMachineCacheClient(Connection connection) {
		client = new VirtualMachineClient(connection);
	}

	@Override
	public VirtualMachine get(String id) {
		// Used by NullCache; MapCache finds VMs in the cached list instead.
		return client.getVM(id);
	}

	@Override
	public List<VirtualMachine> get() {
		return client.getVMs();
	}
	
	@Override
	public String type() {
		// Same string both caches write as the object type in tag references.
		return "VirtualMachine";
	}

	@Override
	public String key(VirtualMachine obj) {
		return obj.getVm_id();
	}
}
