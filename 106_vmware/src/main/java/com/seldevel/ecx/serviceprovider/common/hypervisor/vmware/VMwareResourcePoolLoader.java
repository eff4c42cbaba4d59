/*
 * Tells the generic managed-object loader how to fetch vSphere ResourcePool objects and turn them
 * into VMwareResourcePool instances. Its single type entry lists the properties to retrieve and
 * builds a key from the object's reference. It then hands the collected properties to the pool
 * constructor.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * VMwareResourcePool loader.
 */
public class VMwareResourcePoolLoader extends ManagedObjectLoaderImpl<ResourcePool, VMwareResourcePool> {

	public VMwareResourcePoolLoader(VMwareManagementServer managementServer, ServiceInstance si) {
		super(managementServer, si);
	}

	@Override
	public Class<VMwareResourcePool> getObjectClass() {
		return VMwareResourcePool.class;
	}

	@Override
	public Collection<Type<VMwareResourcePool>> getMolTypes() {
		Collection<Type<VMwareResourcePool>> molTypes = new ArrayList<Type<VMwareResourcePool>>();
		molTypes.add(new ResourcePoolType());
		return molTypes;
	}

	public static class ResourcePoolType implements Type<VMwareResourcePool> {

		@Override
		public String getMoType() { return "ResourcePool"; }

		@Override
		public Set<String> getKeyPropertyNames() {
			// No key properties are requested for resource pools; createKey uses the mor entry
			// instead.
			Set<String> names = new HashSet<String>();
			return names;
		}

		@Override
		public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
			// parent feeds the vApp lookup in VMwareResourcePool, and the two child lists feed
			// getVmContents; a property left out here is absent from the pool's props.
			Set<String> names = new HashSet<String>();
			names.add("name");
			names.add("parent");
			names.add(VMwareResourcePool.PROPERTY_RESOURCEPOOL);
			names.add(VMwareResourcePool.PROPERTY_VM);
			return names;
		}

		@Override
		public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
			ManagedObjectReference	mor = props.getManagedObjectReference("mor");
			// The key combines the management server with the managed object's reference value.
			String key = VMwareUtil.encodeKey(managementServer, mor.getVal());
			return key;
		}

		@Override
		public VMwareResourcePool createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
			String key = createKey(managementServer, si, props);
			// Constructing the pool also contacts the server to find its enclosing vApp.
			return new VMwareResourcePool(managementServer, key, props);
		}

		@Override
		public void loadExtraPropsForAll(ServiceInstance si) {
		}

	}


}
