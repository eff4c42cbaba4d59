/*
 * Builds a catalog DTO for a virtual NIC after HypervisorCatalogUtil sets the common properties.
 * It holds the MAC address, the owning VM's key, the attached network's key and name, the NIC's
 * guest network entry and its device id. Only the network lookup is guarded: if it throws, a job
 * warning names the NIC and VM and the network fields stay null. The other getters propagate their
 * exceptions. The four-argument from adds paths derived from the owning VM and skips them when the
 * NIC has none.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervisorVirtualNicDTO extends HypervisorObjectDTO
{
    private static final Logger             logger = LoggerFactory.getLogger(HypervisorVirtualNicDTO.class);
    private String                          macAddress;
    private String                          vmId;
    private String                          networkId;
    private String                          networkName;
    /**
     * Holds a single guest network entry for this NIC, unlike the collection kept on the VM config
     * DTO.
     */
    private HypervisorGuestNetworkInfo      guestNetworkInfo;
    private String                          vmDeviceId;

    public static HypervisorVirtualNicDTO from(HypervisorVirtualNic vnic,
                                               HypervisorCommon hypervisor,
                                               HypervisorManagementServer server)
    {
        HypervisorVirtualNicDTO catalogVNic = new HypervisorVirtualNicDTO();
        HypervisorCatalogUtil.setCommonProperties(vnic, catalogVNic, hypervisor, server);
        // The VM may be null here; vmId then becomes null, and the warning below uses "UNKNOWN" in
        // place of the VM name.
        HypervisorVirtualMachine vm = vnic.getVM();
        catalogVNic.setMacAddress(vnic.getMacAddress());
        catalogVNic.setVmId(vm == null ? null : vm.getKey());
        try
        {
            HypervisorNetwork network = vnic.getNetwork();
            // When no network is attached, networkId and networkName stay null without a warning;
            // only a thrown exception is logged.
            if (network != null)
            {
                catalogVNic.setNetworkId(network.getKey());
                catalogVNic.setNetworkName(network.getName());
            }
        }
        catch (Exception e)
        {
            LogUtil.jobLogWarn(logger, "getNetwork() failed for nic: "+vnic.getName()+" on VM: "+(vm == null ? "UNKNOWN" : vm.getName()), e);
        }
        // These two getters sit outside the try block, so a failure in either propagates out of
        // from.
        catalogVNic.setGuestNetworkInfo(vnic.getGuestNetworkInfo());
        catalogVNic.setVmDeviceId(vnic.getVmDeviceId());
        return catalogVNic;
    }

    public static HypervisorVirtualNicDTO from(HypervisorVirtualNic vnic,
                                               HypervisorCommon hypervisor,
                                               HypervisorManagementServer server,
                                               HypervisorPathBuilder pathBuilder)
    {
        HypervisorVirtualNicDTO catalogVNic = HypervisorVirtualNicDTO.from(vnic, hypervisor, server);

        // getVM() is called again rather than reused from the first from. With no VM, the DTO is
        // returned without paths instead of passing null to addPaths.
        HypervisorVirtualMachine vm = vnic.getVM();
        if (vm != null)
            HypervisorCatalogUtil.addPaths(vm, catalogVNic, pathBuilder);
        return catalogVNic;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }

    public String getVmId()
    {
        return vmId;
    }

    public void setVmId(String vmId)
    {
        this.vmId = vmId;
    }

    public String getNetworkId()
    {
        return networkId;
    }

    public void setNetworkId(String networkId)
    {
        this.networkId = networkId;
    }

    public String getNetworkName()
    {
        return networkName;
    }

    public void setNetworkName(String networkName)
    {
        this.networkName = networkName;
    }

    public HypervisorGuestNetworkInfo getGuestNetworkInfo()
    {
        return guestNetworkInfo;
    }

    public void setGuestNetworkInfo(HypervisorGuestNetworkInfo guestNetworkInfo)
    {
        this.guestNetworkInfo = guestNetworkInfo;
    }

    public String getVmDeviceId()
    {
        return vmDeviceId;
    }

    public void setVmDeviceId(String vmDeviceId)
    {
        this.vmDeviceId = vmDeviceId;
    }
}
