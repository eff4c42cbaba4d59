/*
 * Represents a vSphere network as a managed object and describes a virtual NIC connected to it.
 * Three variants share the property-backed base: a standard network, a distributed port group and
 * an opaque network. Each variant turns its fetched properties into the matching Ethernet card
 * backing. getHosts() resolves the hosts attached to the network through the management server's
 * cache, opening a service instance and logging it out afterwards.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorHostGetException;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OpaqueNetworkSummary;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualEthernetCardOpaqueNetworkBackingInfo;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.Network;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.Collection;

public abstract class VMwareNetwork extends VMwareManagedObject implements HypervisorNetwork {
    /**
     * Property paths that VMwareNetworkLoader requests and that are read back here through
     * getProps().
     */
    public static final String PROPERTY_KEY = "key";
    public static final String PROPERTY_UPLINK = "config.uplink";
    public static final String PROPERTY_SWITCH = "config.distributedVirtualSwitch";
    public static final String PROPERTY_BINDING_TYPE = "config.type";
    public static final String PROPERTY_SUMMARY = "summary";
    /**
     * Binding type value that marks a port group as ephemeral.
     */
    public static final String EPHEMERAL_BINDING_TYPE = "ephemeral";

    public VMwareNetwork(VMwareManagementServer managementServer, String key,
            Properties props) {
        super(managementServer, key, props);
    }

    public Collection<HypervisorHost> getHosts() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            final Network network = getManagedObject(si);
            final VMwareHostLoader mol = new VMwareHostLoader(getManagementServer(), si);
            // Host references from the Network object are resolved through the cache with a host
            // loader, and the result is copied into a new list for the caller.
            return new ArrayList<>(getManagementServer().cache().get(network.getHosts(), mol));
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorHostGetException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    /**
     * Builds the backing for a virtual Ethernet card attached to this network; the service
     * instance is needed only by variants that must query the server.
     */
    public abstract VirtualDeviceBackingInfo getNicBacking(ServiceInstance si);

    public static class Standard extends VMwareNetwork {
        public Standard(VMwareManagementServer managementServer, String key,
                final Properties props) {
            super(managementServer, key, props);
        }

        @Override
        public VirtualDeviceBackingInfo getNicBacking(ServiceInstance si) {
            final VirtualEthernetCardNetworkBackingInfo backing = new VirtualEthernetCardNetworkBackingInfo();
            // A standard network backing identifies the network by its name alone.
            backing.setDeviceName(getName());
            return backing;
        }
    }

    public static class Distributed extends VMwareNetwork {
        public Distributed(VMwareManagementServer managementServer, String key,
                final Properties props) {
            super(managementServer, key, props);
        }

        @Override
        public VirtualDeviceBackingInfo getNicBacking(ServiceInstance si) {
            final DistributedVirtualSwitchPortConnection port = new DistributedVirtualSwitchPortConnection();
            // A port group connection needs both the port group key and the UUID of its
            // distributed switch.
            port.setPortgroupKey(getProps().getString(PROPERTY_KEY));
            final ManagedObjectReference switchMor = getProps()
                    .getManagedObjectReference(PROPERTY_SWITCH);
            // The switch UUID is not among the fetched properties, so the switch is built from its
            // reference on the caller's connection and queried.
            @SuppressWarnings("deprecation")
            final DistributedVirtualSwitch dvs = (DistributedVirtualSwitch) MorUtil
                    .createExactManagedEntity(si.getServerConnection(), switchMor);
            port.setSwitchUuid(dvs.getUuid());
            final VirtualEthernetCardDistributedVirtualPortBackingInfo backing = new VirtualEthernetCardDistributedVirtualPortBackingInfo();
            backing.setPort(port);
            return backing;
        }
    }

    public static class Opaque extends VMwareNetwork {
        public Opaque(VMwareManagementServer managementServer, String key,
                final Properties props) {
            super(managementServer, key, props);
        }

        @Override
        public VirtualDeviceBackingInfo getNicBacking(ServiceInstance si) {
            // Opaque networks are addressed by the id and type from the fetched summary rather
            // than by name.
            final OpaqueNetworkSummary summary = (OpaqueNetworkSummary) getProps()
                    .getObject(PROPERTY_SUMMARY);
            String opaqueNetworkId = summary.getOpaqueNetworkId();
            String opaqueNetworkType = summary.getOpaqueNetworkType();

            final VirtualEthernetCardOpaqueNetworkBackingInfo backing = new VirtualEthernetCardOpaqueNetworkBackingInfo();

            backing.setOpaqueNetworkId(opaqueNetworkId);
            backing.setOpaqueNetworkType(opaqueNetworkType);

            return backing;
        }
    }
}
