/*
 * Tells ManagedObjectLoaderImpl how to fetch virtual machine managed objects and turn them into
 * VMwareVirtualMachine objects. Its one type, VirtualMachineType, lists the properties to read,
 * depending on the server version. It builds a key from both config.uuid and config.instanceUuid
 * and skips any machine that lacks either. Each created machine receives the type's shared event
 * map, which stays null until loadExtraPropsForAll has filled it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event.EventFilter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event.EventLoader;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.event.EventMap;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareVirtualMachineLoader extends ManagedObjectLoaderImpl<VirtualMachine, VMwareVirtualMachine> {

    public VMwareVirtualMachineLoader(VMwareManagementServer managementServer, ServiceInstance si) {
        super(managementServer, si);
    }

    @Override
    public Collection<Type<VMwareVirtualMachine>> getMolTypes() {
        Collection<Type<VMwareVirtualMachine>> molTypes = new ArrayList<Type<VMwareVirtualMachine>>();

        // The server's event timeout is multiplied by 1000, from seconds to milliseconds; for
        // example, 30 becomes 30000. Each call creates a new type whose event map starts out null.
        molTypes.add(new VirtualMachineType(getManagementServer().getEventTimeout()*1000));

        return molTypes;
    }

    @Override
    public Class<VMwareVirtualMachine> getObjectClass() {
        return VMwareVirtualMachine.class;
    }

    public static class VirtualMachineType implements Type<VMwareVirtualMachine> {

        /**
         * Shared by every VMwareVirtualMachine that this type instance creates.
         */
        private EventMap eventMap = null;
        private final long timeoutInMilli;

        public VirtualMachineType(final long timeoutInMilli) {
            this.timeoutInMilli = timeoutInMilli;
        }

        @Override
        public String getMoType() {
            return "VirtualMachine";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            // A key needs both UUIDs, so both are named as key properties.
            Set<String> names = new HashSet<String>();

            names.add("config.uuid");
            names.add("config.instanceUuid");

            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            Set<String> names = new HashSet<String>();

            names.add("name");

            names.add("parent");

            names.add("config.uuid");
            names.add("config.instanceUuid");

            names.add("config.files.vmPathName");

            names.add("config.template");
            names.add("config.version");

            names.add("parentVApp");

            names.add("layoutEx.file");
            names.add("layoutEx.disk");

            names.add("runtime");

            names.add("summary.storage");

            names.add("summary.quickStats");

            names.add("resourcePool");

            names.add("config.hardware.numCPU");
            names.add("config.hardware.numCoresPerSocket");
            names.add("config.hardware.memoryMB");

            names.add("datastore");

            names.add("customValue");
            // The key encryption properties are only requested when the server version is 6.5 or
            // later; a 6.0 server does not get them.
            if (vCenterInfo.isVersionGreaterOrEqual(6, 5)) {
                names.add("config.keyId.keyId");
                names.add("config.keyId.providerId.id");
            }

            return names;
        }

        /**
         * Returns null if either UUID is missing; otherwise both are encoded together with the
         * management server.
         */
        public static String createKey(VMwareManagementServer managementServer, String uuid, String instanceUuid) {
            if (uuid == null || instanceUuid == null) {
                return null;
            }
            return VMwareUtil.encodeKey(managementServer, uuid, instanceUuid);
        }

        @Override
        public String createKey(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            String uuid = props.getString("config.uuid");
            String instanceUuid = props.getString("config.instanceUuid");

            return createKey(managementServer, uuid, instanceUuid);
        }

        @Override
        public VMwareVirtualMachine createHypervisorObject(VMwareManagementServer managementServer, ServiceInstance si, Properties props) {
            String key = createKey(managementServer, si, props);
            // A machine without a key yields null instead of an object.
            if (key == null) {
                return null;
            }
            // Passes the eventMap as it stands; it is null if loadExtraPropsForAll has not run on
            // this type instance.
            return new VMwareVirtualMachine(managementServer, key, props, eventMap);
        }

        /**
         * Each call loads a new event map filtered by the VM event managed object types, the event
         * types and the timeout, and replaces the previous map.
         */
        @Override
        public void loadExtraPropsForAll(ServiceInstance si) {
            EventLoader eventLoader = new EventLoader(si);
            EventFilter filter = new EventFilter(VMwareVirtualMachine.getEventMoTypes(), VMwareVirtualMachine.getEventTypes(), timeoutInMilli);
            this.eventMap = eventLoader.getEventMap(filter);
        }

    }
}
