/*
 * Tells the generic ManagedObjectLoaderImpl how to fetch vApp managed objects and turn them into
 * VMwareVirtualMachineGroup objects. Its one type, VirtualAppType, names the vim25 type to query
 * and the properties to read. It also builds the key and the wrapper object from those properties.
 * The key depends only on the vApp's instance UUID, encoded together with the management server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareVirtualMachineGroupLoader extends ManagedObjectLoaderImpl<VirtualApp, VMwareVirtualMachineGroup> {

    public VMwareVirtualMachineGroupLoader(VMwareManagementServer managementServer, ServiceInstance si) {
        super(managementServer, si);
    }

    /**
     * Returns a new one-element list on each call.
     */
    @Override
    public Collection<Type<VMwareVirtualMachineGroup>> getMolTypes() {
        Collection<Type<VMwareVirtualMachineGroup>> molTypes = new ArrayList<Type<VMwareVirtualMachineGroup>>();

        molTypes.add(new VirtualAppType());

        return molTypes;
    }

    @Override
    public Class<VMwareVirtualMachineGroup> getObjectClass() {
        return VMwareVirtualMachineGroup.class;
    }

    public static class VirtualAppType implements Type<VMwareVirtualMachineGroup> {

        @Override
        public String getMoType() {
            return "VirtualApp";
        }

        /**
         * The instance UUID is the only identifying property, so it alone decides which vApp a key
         * points to.
         */
        @Override
        public Set<String> getKeyPropertyNames() {
            Set<String> names = new HashSet<String>();

            names.add("vAppConfig.instanceUuid");

            return names;
        }

        /**
         * vCenterInfo is not checked; every server version gets the same property set.
         */
        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            Set<String> names = new HashSet<String>();

            names.add("name");
            names.add("parent");
            names.add("vAppConfig.instanceUuid");

            names.add("parentVApp");

            names.add("parentFolder");

            names.add("summary");
            names.add("vAppConfig.entityConfig");

            names.add("resourcePool");

            names.add("vm");

            return names;
        }

        /**
         * The key is built only from vAppConfig.instanceUuid, the value that
         * VMwareVirtualMachineGroupCreate sets through setUniqueId.
         */
        @Override
        public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            String instanceUuid = props.getString("vAppConfig.instanceUuid");

            String key = VMwareUtil.encodeKey(managementServer, instanceUuid);

            return key;
        }

        /**
         * There is no null check on the key here; all fetched properties are passed to the new
         * group.
         */
        @Override
        public VMwareVirtualMachineGroup createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            String key = createKey(managementServer, si, props);

            return new VMwareVirtualMachineGroup(managementServer, key, props);
        }

        /**
         * vApps need no extra data beyond the fetched properties.
         */
        @Override
        public void loadExtraPropsForAll(ServiceInstance si) {
        }

    }
}
