/*
 * Represents one Hyper-V virtual Ethernet switch as a hypervisor network, keyed by the switch's
 * Name and named by its ElementName, with the host it was found on serving as both its parent and
 * its only host.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualEthernetSwitch;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class HypervNetwork extends HypervObject implements HypervisorNetwork {
    private HypervHost host;
    private MSVM_VirtualEthernetSwitch vSwitch;

    public HypervNetwork(HypervHost host, MSVM_VirtualEthernetSwitch vSwitch) {
        super(vSwitch.Name, vSwitch.ElementName);
        this.host = host;
        this.vSwitch = vSwitch;
    }

    @Override
    public Object getNativeObject() {
        return vSwitch;
    }

    @Override
    HypervObject getParent() {
        return host;
    }

    @Override
    public Collection<HypervisorHost> getHosts() {

        // The list holds just the one host; a null host gives an empty list rather than a list
        // holding null.
        if (host != null) {
            return Arrays.asList(host);
        }

        return Collections.emptyList();
    }
}
