/*
 * Wraps one Hyper-V network adapter settings record, links it to its virtual machine and network,
 * and derives the adapter's key, MAC address, device ID and guest network data from it. Each
 * derived value is computed on first use under the object's lock and then cached.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.CIM_ResourceAllocationSettingData;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;

import org.apache.commons.codec.binary.Base64;

public class HypervVirtualNic extends HypervObject implements HypervisorVirtualNic {

    private HypervVirtualMachine vm;
    private HypervNetwork net;
    private CIM_ResourceAllocationSettingData vnic;
    private String macAddress;
    private HypervisorGuestNetworkInfo guestNetInfo;
    private String vmDeviceId;

    public HypervVirtualNic(HypervVirtualMachine vm, HypervNetwork net, CIM_ResourceAllocationSettingData nic) {
        // The key is the URL-safe Base64 of the InstanceID. For replicated VMs, '_' and the
        // server's hash string are appended first, so the same adapter seen through different
        // servers gets distinct keys.
        super(
                vm.hasReplication() 
                    ? Base64.encodeBase64URLSafeString((nic.InstanceID + '_' + vm.getServer().getHashString()).getBytes())
                    : Base64.encodeBase64URLSafeString(nic.InstanceID.getBytes()),
                nic.ElementName);
        this.net = net;
        this.vm = vm;
        this.vnic = nic;
    }

    public Object getNativeObject() {
        return vnic;
    }

    @Override
    HypervObject getParent() {
        return vm;
    }

    @Override
    public HypervisorVirtualMachine getVM() {
        return vm;
    }

    @Override
    public String getMacAddress() {
        synchronized(this) {
            if (macAddress == null) {
                // Inserts ':' after every two letters or digits, then keeps 17 characters:
                // "00155D010203" becomes "00:15:5D:01:02:03:" and then "00:15:5D:01:02:03". An
                // address under 12 characters makes substring throw, and nothing is cached.
                macAddress = vnic.Address.replaceAll("([0-9A-Za-z]{2})", "$1:").substring(0, 17);
            }
        }

        return macAddress;
    }

    @Override
    public HypervisorNetwork getNetwork() {
        return net;
    }

    @Override
    public HypervisorGuestNetworkInfo getGuestNetworkInfo() {
        synchronized (this) {
            if (guestNetInfo == null) {
                try {
                    guestNetInfo = HypervUtil.getGuestNetworkInfo(this);
                } catch (Exception e) {
                    // The empty info is cached before throwing, so only the first call reports the
                    // failure; later calls return the empty object without querying again.
                    this.guestNetInfo = new HypervisorGuestNetworkInfo();
                    throw new HypervisorNetworkGetException(getServer(), e.getMessage(), e);
                }
            }
        }
        return guestNetInfo;
    }

    @Override
    public String getVmDeviceId() {
        synchronized (this) {
            if (vmDeviceId == null) {
                String id = vnic.InstanceID;
                // Keeps the text after the first backslash, so "A\B" gives "B"; an ID without a
                // backslash is used whole.
                int index = id.indexOf("\\");
                if (index != -1) {
                    id = id.substring(index + 1);
                }
                vmDeviceId = id;
            }
        }
        return vmDeviceId;
    }

}
