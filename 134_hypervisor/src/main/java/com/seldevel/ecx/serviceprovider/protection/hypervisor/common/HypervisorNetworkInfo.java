/*
 * Mutable holder that pairs a virtual NIC with a network; both fields start null and change only
 * through the setters, which enforce no link between the two.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;

public class HypervisorNetworkInfo {

    private HypervisorVirtualNic nic;
    private HypervisorNetwork    network;

    public HypervisorVirtualNic getNic() {
        return nic;
    }

    public void setNic(HypervisorVirtualNic nic) {
        this.nic = nic;
    }

    public HypervisorNetwork getNetwork() {
        return network;
    }

    public void setNetwork(HypervisorNetwork network) {
        this.network = network;
    }
}
