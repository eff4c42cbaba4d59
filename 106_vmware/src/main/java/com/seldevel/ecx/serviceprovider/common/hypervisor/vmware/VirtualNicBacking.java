/*
 * Resolves the network a virtual NIC is attached to, with one implementation for each kind of
 * vSphere NIC backing. The resolving implementations build a VMwareNetworkLoader for the VM's
 * management server and ask the MorCache for the network. A standard network is looked up by its
 * managed-object reference. A distributed portgroup or an opaque network is looked up by a key
 * built with the loader's network types. Legacy backings, generic backings, and distributed
 * backings without a port or datacenter resolve to null, so callers must handle a null network.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cache.MorCache;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardLegacyNetworkBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualEthernetCardOpaqueNetworkBackingInfo;
import com.vmware.vim25.mo.ServiceInstance;

import java.rmi.RemoteException;

public interface VirtualNicBacking {

    /**
     * Returns the backing network through the cache, or null when this kind of backing cannot be
     * resolved.
     */
    public VMwareNetwork getNetwork(ServiceInstance si, MorCache cache) throws InvalidProperty, RuntimeFault, RemoteException;

    public static class Network implements VirtualNicBacking {

        private final VMwareVirtualMachine vm;
        private final VirtualEthernetCardNetworkBackingInfo backing;

        public Network(VMwareVirtualMachine vm, VirtualEthernetCardNetworkBackingInfo backing) {
            this.vm = vm;
            this.backing = backing;
        }

        @Override
        public VMwareNetwork getNetwork(ServiceInstance si, MorCache cache) throws InvalidProperty, RuntimeFault, RemoteException {
            VMwareNetworkLoader mol = new VMwareNetworkLoader(vm.getManagementServer(), si);
            // The backing already carries the network's managed-object reference, so it is used
            // directly as the cache lookup.
            return cache.get(backing.getNetwork(), mol);
        }
    }

    public static class Distributed implements VirtualNicBacking {

        private final VMwareVirtualMachine vm;
        private final VirtualEthernetCardDistributedVirtualPortBackingInfo backing;

        public Distributed(VMwareVirtualMachine vm, VirtualEthernetCardDistributedVirtualPortBackingInfo backing) {
            this.vm = vm;
            this.backing = backing;
        }

        @Override
        public VMwareNetwork getNetwork(ServiceInstance si, MorCache cache) throws InvalidProperty, RuntimeFault, RemoteException {
            VMwareNetworkLoader mol = new VMwareNetworkLoader(vm.getManagementServer(), si);

            // Without a port connection there is no portgroup key, so no network can be named.
            DistributedVirtualSwitchPortConnection port = backing.getPort();
            if (port == null) {
                return null;
            }
            // The key needs the datacenter reference, so a VM whose datacenter cannot be found
            // yields null.
            VMwareDatacenter datacenter = vm.getDatacenter(si);
            if (datacenter == null) {
                return null;
            }
            // The key combines the management server, the datacenter reference and the portgroup
            // key. It must match what DistributedNetworkType builds when loading networks, or the
            // cache lookup will miss.
            String key = VMwareNetworkLoader.DistributedNetworkType.createKey(vm.getManagementServer(), datacenter.getMor(), port.getPortgroupKey());
            return cache.get(key, mol);
        }

    }

    public static class Opaque implements VirtualNicBacking {

        private final VMwareVirtualMachine vm;
        private final VirtualEthernetCardOpaqueNetworkBackingInfo backing;

        public Opaque(VMwareVirtualMachine vm, VirtualEthernetCardOpaqueNetworkBackingInfo backing) {
            this.vm = vm;
            this.backing = backing;
        }

        @Override
        public VMwareNetwork getNetwork(ServiceInstance si, MorCache cache) throws InvalidProperty, RuntimeFault, RemoteException {
            VMwareManagementServer managementServer = vm.getManagementServer();
            String opaqueNetworkId = backing.getOpaqueNetworkId();
            String opaqueNetworkType = backing.getOpaqueNetworkType();
            // Opaque networks are keyed by their id and type alone, with no datacenter, unlike
            // distributed portgroups.
            String key = VMwareNetworkLoader.OpaqueNetworkType.createKey(managementServer, opaqueNetworkId, opaqueNetworkType);
            VMwareNetworkLoader mol = new VMwareNetworkLoader(managementServer, si);
            return cache.get(key, mol);
        }

    }

    /**
     * Keeps the VM and the legacy backing, but always resolves to no network.
     */
    public static class Legacy implements VirtualNicBacking {

        @SuppressWarnings("unused")
        private final VMwareVirtualMachine vm;
        @SuppressWarnings("unused")
        private final VirtualEthernetCardLegacyNetworkBackingInfo backing;

        public Legacy(VMwareVirtualMachine vm, VirtualEthernetCardLegacyNetworkBackingInfo backing) {
            this.vm = vm;
            this.backing = backing;
        }

        @Override
        public VMwareNetwork getNetwork(ServiceInstance si, MorCache cache) throws InvalidProperty, RuntimeFault, RemoteException {
            return null;
        }

    }

    /**
     * Wraps a backing held only as the generic VirtualDeviceBackingInfo and always resolves to no
     * network.
     */
    public static class Unknown implements VirtualNicBacking {

        @SuppressWarnings("unused")
        private final VMwareVirtualMachine vm;
        @SuppressWarnings("unused")
        private final VirtualDeviceBackingInfo backing;

        public Unknown(VMwareVirtualMachine vm, VirtualDeviceBackingInfo backing) {
            this.vm = vm;
            this.backing = backing;
        }

        @Override
        public VMwareNetwork getNetwork(ServiceInstance si, MorCache cache) throws InvalidProperty, RuntimeFault, RemoteException {
            return null;
        }

    }

}
