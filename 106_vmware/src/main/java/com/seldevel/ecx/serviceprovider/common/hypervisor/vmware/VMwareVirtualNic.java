/*
 * Wraps one vSphere VirtualEthernetCard of a VMware virtual machine as a hypervisor NIC. getNics
 * scans a VM's device array and wraps each ethernet card, keying it by management server, VM
 * unique id and MAC address. getNetwork maps the card's backing info to a VirtualNicBacking
 * variant, which resolves the network using the management server's service instance and cache.
 * getGuestNetworkInfo finds the VM's guest network entry whose vnic id equals this NIC's key.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.vmware.vim25.Description;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardLegacyNetworkBackingInfo;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualEthernetCardOpaqueNetworkBackingInfo;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareVirtualNic extends VMwareObject implements HypervisorVirtualNic {

    private final VMwareVirtualMachine vm;
    private final VirtualEthernetCard nic;
    private final static Logger logger = LoggerFactory.getLogger(VMwareVirtualNic.class);

    public VMwareVirtualNic(VMwareVirtualMachine vm, VirtualEthernetCard nic) {
        // The key is computed through the static getKey because instance fields are not yet
        // assigned when the super constructor runs.
        super(vm, getKey(vm, nic.getMacAddress()));

        this.vm = vm;
        this.nic = nic;
    }

    public static Collection<VMwareVirtualNic> getNics(VMwareVirtualMachine vm, VirtualDevice[] devices) {
        Collection<VMwareVirtualNic> nics = new ArrayList<>();
        // Non-ethernet devices are skipped, so an array with no ethernet cards, or an empty array,
        // yields an empty collection.
        for (VirtualDevice device : devices) {
            if (!(device instanceof VirtualEthernetCard))
                continue;

            VirtualEthernetCard nic = (VirtualEthernetCard)device;
            nics.add(new VMwareVirtualNic(vm, nic));
        }

        return nics;
    }

    /**
     * The key is unique only as far as the MAC address is unique within the VM on that management
     * server.
     */
    public static String getKey(VMwareVirtualMachine vm, String macAddress) {
        return VMwareUtil.encodeKey(vm.getManagementServer(), vm.getUniqueId(), macAddress);
    }

    @Override
    public String getName() {
        // Missing device info or a missing label both give an empty string, so callers never
        // receive null.
        Description di = nic.getDeviceInfo();
        if (di == null)
            return "";

        String label = di.getLabel();
        if (label == null)
            return "";

        return label;
    }

    @Override
    public Object getNativeObject() {
        return nic;
    }

    @Override
    public HypervisorVirtualMachine getVM() {
        return vm;
    }

    @Override
    public String getMacAddress() {
        return nic.getMacAddress();
    }

    @Override
    public HypervisorNetwork getNetwork() {
        // Declared outside the try so the finally block can pass it to logout; it stays null if
        // getServiceInstance throws.
        ServiceInstance si = null;
        Long startTime = System.currentTimeMillis();
        try {
            si = getManagementServer().getServiceInstance();
            VirtualNicBacking backing = getBacking(nic.getBacking());
            return backing.getNetwork(si, getManagementServer().cache());
        } catch (Exception e) {
            // Every failure, including one from the backing lookup, is rethrown as a hypervisor
            // exception of the HypervisorNetworkGetException kind.
            throw VMwareException.getHypervisorException(this, e, HypervisorNetworkGetException.class);
        } finally {
            // Runs on success and failure alike, so the elapsed time is logged for every call.
            Long endTime = System.currentTimeMillis();
            Long timeaTaken = endTime - startTime;
            logger.info("Time take getNetwork vmware api ++++++++++" + timeaTaken + " for nic " + nic.getKey());
            getManagementServer().logout(si);
        }
    }

    /**
     * A backing of none of the four known types, including null, falls through to the Unknown
     * variant, because instanceof is false for null.
     */
    public VirtualNicBacking getBacking(VirtualDeviceBackingInfo backing) {
        if (backing instanceof VirtualEthernetCardNetworkBackingInfo)
            return new VirtualNicBacking.Network(vm, (VirtualEthernetCardNetworkBackingInfo)backing);

        else if (backing instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo)
            return new VirtualNicBacking.Distributed(vm, (VirtualEthernetCardDistributedVirtualPortBackingInfo)backing);

        else if (backing instanceof VirtualEthernetCardOpaqueNetworkBackingInfo)
            return new VirtualNicBacking.Opaque(vm, (VirtualEthernetCardOpaqueNetworkBackingInfo)backing);

        else if (backing instanceof VirtualEthernetCardLegacyNetworkBackingInfo)
            return new VirtualNicBacking.Legacy(vm, (VirtualEthernetCardLegacyNetworkBackingInfo)backing);

        return new VirtualNicBacking.Unknown(vm, backing);
    }

    @Override
    public HypervisorGuestNetworkInfo getGuestNetworkInfo() {
        HypervisorVirtualMachineConfigInfo guestInfo = vm.getConfig();

        // The first entry whose vnic id equals this object's key is returned; when none match, the
        // method returns null.
        for (HypervisorGuestNetworkInfo networkInfo : guestInfo.getGuestNetworkInfo())
            if (networkInfo.getVnicId().equals(getKey()))
                return networkInfo;

        return null;
    }

    @Override
    VMwareObject getParent() {
        return vm;
    }

    @Override
    public String getVmDeviceId() {
        // This is the card's integer device key within the VM, not the encoded key passed to the
        // super constructor.
        return Integer.toString(nic.getKey());
    }
}
