/*
 * Loads vSphere HostSystem objects and turns them into VMwareHost instances through the generic
 * loader base class. getMolTypes supplies a single HostType, which names the managed object type,
 * the properties to fetch and the key property. Keys come from the hardware UUID, encoded together
 * with the management server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads VMwareHost objects from a remote VMware Server.
 */
public class VMwareHostLoader extends ManagedObjectLoaderImpl<HostSystem, VMwareHost> {
	/**
	 * Constructor.
	 *
	 * @param managementServer
	 * @param si
	 */
	public VMwareHostLoader(VMwareManagementServer managementServer, ServiceInstance si) {
		super(managementServer, si);
	}

	@Override
	public Collection<Type<VMwareHost>> getMolTypes() {
		Collection<Type<VMwareHost>> molTypes = new ArrayList<>();
		molTypes.add(new HostType());
		return molTypes;
	}

	/**
	 * The base loader uses this to fetch properties and to build the key and the host object.
	 */
	public static class HostType implements Type<VMwareHost> {
		@Override
		public String getMoType() {
			return "HostSystem";
		}

		@Override
		public Set<String> getKeyPropertyNames() {
			Set<String> names = new HashSet<>();
			// The hardware UUID alone identifies a host, so the key property set has a single
			// entry.
			names.add("hardware.systemInfo.uuid");
			return names;
		}

		@Override
		public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
			// The same set is fetched whatever the vCenter info passed in.
			Set<String> names = new HashSet<>();
			names.add("name");
			names.add("parent");
			names.add("hardware.systemInfo.uuid");
			names.add("runtime.powerState");
			names.add("runtime.inMaintenanceMode");
			names.add("config.product.apiVersion");
			return names;
		}

		@Override
		public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
			String key = props.getString("hardware.systemInfo.uuid");
			key = VMwareUtil.encodeKey(managementServer, key);
			return key;
		}

		@Override
		public VMwareHost createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si,
				Properties props) {
			// The key is rebuilt from props here, so a host always gets the same key that
			// createKey gives.
			String key = createKey(managementServer, si, props);
			return new VMwareHost(managementServer, key, props);
		}

		@Override
		public void loadExtraPropsForAll(ServiceInstance si) {
		}

	}

	@Override
	public Class<VMwareHost> getObjectClass() {
		return VMwareHost.class;
	}

}
