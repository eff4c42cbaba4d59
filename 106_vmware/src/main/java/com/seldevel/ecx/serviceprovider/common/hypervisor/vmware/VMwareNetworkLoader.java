/*
 * Tells the generic managed-object loader how to find and build the three kinds of vSphere
 * network. Each Type names a managed object type, the properties that make up its key and the
 * properties to fetch, which can depend on the vCenter version. Each Type also turns fetched
 * properties into a key and into a VMwareNetwork, returning null for objects that should be
 * skipped. Standard networks and port groups are keyed under their ancestor datacenter; opaque
 * networks are keyed by their own id and type.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OpaqueNetworkSummary;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class VMwareNetworkLoader extends ManagedObjectLoaderImpl<Network, VMwareNetwork> {

    public VMwareNetworkLoader(VMwareManagementServer managementServer,
            ServiceInstance si) {
        super(managementServer, si);
    }

    @Override
    public Collection<Type<VMwareNetwork>> getMolTypes() {
        final Collection<Type<VMwareNetwork>> molTypes = new ArrayList<>();
        molTypes.add(new NetworkType());
        molTypes.add(new DistributedNetworkType());
        molTypes.add(new OpaqueNetworkType());
        return molTypes;
    }

    @Override
    public Class<VMwareNetwork> getObjectClass() {
        return VMwareNetwork.class;
    }

    public static class NetworkType implements Type<VMwareNetwork> {

        @Override
        public String getMoType() {
            // The string must match the vSphere managed object type name exactly.
            return "Network";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            // Networks of this type are keyed by name within their datacenter.
            final Set<String> names = new HashSet<>();
            names.add(VMwareManagedObject.PROPERTY_NAME);
            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            final Set<String> names = new HashSet<>();
            names.add(VMwareManagedObject.PROPERTY_NAME);
            names.add(VMwareManagedObject.PROPERTY_PARENT);
            return names;
        }

        @Override
        public String createKey(VMwareManagementServer managementServer,
                ServiceInstance si, final Properties props) {
            final ManagedObjectReference mor = props
                    .getManagedObjectReference(VMwareManagedObject.MANAGED_OBJECT_REFERENCE);
            // The reference must be exactly of type Network; any other type produces no key, and
            // createHypervisorObject then returns null so the object is skipped.
            if (!"Network".equals(mor.getType())) {
                return null;
            }

            // The ancestor Datacenter scopes the key: for a datacenter value of datacenter-2 and a
            // network named VM Network, the parts encoded after the server are datacenter-2,
            // Network and VM Network.
            final Datacenter datacenter = (Datacenter) VMwareUtil.getAncestor(si, mor,
                    "Datacenter");

            final String key = VMwareUtil.encodeKey(managementServer,
                    datacenter.getMOR().getVal(), mor.getType(),
                    props.getString(VMwareManagedObject.PROPERTY_NAME));

            return key;
        }

        @Override
        public VMwareNetwork createHypervisorObject(VMwareManagementServer managementServer,
                ServiceInstance si, Properties props) {
            String key = createKey(managementServer, si, props);
            if (key == null) {
                return null;
            }
            return new VMwareNetwork.Standard(managementServer, key, props);
        }

        /**
         * No extra properties are loaded for any network type.
         */
        @Override
        public void loadExtraPropsForAll(ServiceInstance si) {
        }
    }

    public static class DistributedNetworkType implements Type<VMwareNetwork> {

        @Override
        public String getMoType() {
            return "DistributedVirtualPortgroup";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            final Set<String> names = new HashSet<>();
            names.add(VMwareNetwork.PROPERTY_KEY);
            names.add(VMwareNetwork.PROPERTY_SWITCH);
            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            final Set<String> names = new HashSet<>();
            names.add(VMwareManagedObject.PROPERTY_NAME);
            names.add(VMwareManagedObject.PROPERTY_PARENT);
            names.add(VMwareNetwork.PROPERTY_KEY);
            names.add(VMwareNetwork.PROPERTY_SWITCH);
            // The uplink property is requested only from vCenter 6.5 on; on older versions it is
            // absent, and the uplink check in createHypervisorObject treats it as false.
            if (vCenterInfo.isVersionGreaterOrEqual(6, 5)) {
                // In VC 6.5 and later there is a property for the uplink port
                names.add(VMwareNetwork.PROPERTY_UPLINK);
            }
            names.add(VMwareNetwork.PROPERTY_BINDING_TYPE);
            return names;
        }

        @Override
        public String createKey(VMwareManagementServer managementServer,
                ServiceInstance si, final Properties props) {
            final ManagedObjectReference mor = props
                    .getManagedObjectReference(VMwareManagedObject.MANAGED_OBJECT_REFERENCE);
            final Datacenter datacenter = (Datacenter) VMwareUtil.getAncestor(si, mor,
                    "Datacenter");
            // Beyond the datacenter, only the port group key enters the key; the port group's name
            // and own reference do not.
            return createKey(managementServer, datacenter.getMOR(),
                    props.getString(VMwareNetwork.PROPERTY_KEY));
        }

        /**
         * Lets a port group key be formed from a datacenter reference and a port key alone,
         * without fetched properties. The parts are the server, its key, the datacenter value, the
         * fixed type name and the port key.
         */
        public static String createKey(VMwareManagementServer managementServer,
                ManagedObjectReference datacenterMor, String portKey) {
            final String key = VMwareUtil.encodeKey(managementServer,
                    managementServer.getKey(), datacenterMor.getVal(),
                    "DistributedVirtualPortgroup", portKey);

            return key;
        }

        @Override
        public VMwareNetwork createHypervisorObject(VMwareManagementServer managementServer,
                ServiceInstance si, Properties props) {
            if (props.getBoolean(VMwareNetwork.PROPERTY_UPLINK, false)) {
                // Ignore uplink segments
                return null;
            }

            if (managementServer.supportsStaticDvs()
                    || VMwareNetwork.EPHEMERAL_BINDING_TYPE.equals(props.getString(VMwareNetwork.PROPERTY_BINDING_TYPE))) {
                // When supportsStaticDvs() all distributed port groups are
                // returned, otherwise only ephemeral ones

                String key = createKey(managementServer, si, props);
                return new VMwareNetwork.Distributed(managementServer, key, props);
            }

            // With static support off, a port group whose config.type is earlyBinding reaches here
            // and is dropped.
            return null;
        }

        @Override
        public void loadExtraPropsForAll(ServiceInstance si) {
        }
    }

    public static class OpaqueNetworkType implements Type<VMwareNetwork> {

        @Override
        public String getMoType() {
            return "OpaqueNetwork";
        }

        @Override
        public Set<String> getKeyPropertyNames() {
            final Set<String> names = new HashSet<>();
            // The key is derived entirely from the summary, so the summary is the only key
            // property.
            names.add(VMwareNetwork.PROPERTY_SUMMARY);
            return names;
        }

        @Override
        public Set<String> getPropertyNames(VCenterInfo vCenterInfo) {
            final Set<String> names = new HashSet<>();
            names.add(VMwareManagedObject.PROPERTY_NAME);
            names.add(VMwareManagedObject.PROPERTY_PARENT);
            names.add(VMwareNetwork.PROPERTY_SUMMARY);
            return names;
        }

        @Override
        public String createKey(VMwareManagementServer managementServer,
                ServiceInstance si, final Properties props) {
            // The summary is cast to OpaqueNetworkSummary, so it must have been fetched for this
            // object.
            final OpaqueNetworkSummary summary = (OpaqueNetworkSummary) props
                    .getObject(VMwareNetwork.PROPERTY_SUMMARY);
            final String opaqueNetworkId = summary.getOpaqueNetworkId();
            final String opaqueNetworkType = summary.getOpaqueNetworkType();

            final String key = createKey(managementServer, opaqueNetworkId, opaqueNetworkType);
            return key;
        }

        public static String createKey(VMwareManagementServer managementServer,
                String opaqueNetworkId, String opaqueNetworkType) {
            // The key is the server plus the opaque network id and type; unlike the other two
            // types, the datacenter plays no part.
            final String key = VMwareUtil.encodeKey(managementServer, opaqueNetworkId,
                    opaqueNetworkType);

            return key;
        }

        @Override
        public VMwareNetwork createHypervisorObject(VMwareManagementServer managementServer,
                ServiceInstance si, Properties props) {
            // Every opaque network is accepted, without the filtering done for the other types.
            final String key = createKey(managementServer, si, props);
            return new VMwareNetwork.Opaque(managementServer, key, props);
        }

        @Override
        public void loadExtraPropsForAll(ServiceInstance si) {
        }
    }
}
