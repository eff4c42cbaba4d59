/*
 * Turns a hypervisor's VM configuration record into a flat catalog DTO. The DTO holds the VM key,
 * guest OS name and version, guest host name, guest network entries and the tools status as a
 * string. The static from methods are the full path: they set the shared properties first through
 * HypervisorCatalogUtil.setCommonProperties, then the VM-specific fields. The four-argument from
 * then also adds the VM's paths through addPaths. The one-argument constructor copies only the
 * guest fields and leaves vmId and the common properties unset. isLinux and isWindows classify the
 * guest by its OS name.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorGuestNetworkInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.utility.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class HypervisorVirtualMachineConfigInfoDTO extends HypervisorObjectDTO {

    private String                              vmId;
    private String                              osName;
    private String                              osVersion;
    private String                              hostName;
    private String                              vmToolsStatus;

    /**
     * Starts as an empty list, but setGuestNetworkInfo replaces it with the caller's collection
     * reference. After a from call it holds whatever getGuestNetworkInfo returned, including null.
     */
    private Collection<HypervisorGuestNetworkInfo> guestNetworkInfo = new ArrayList<HypervisorGuestNetworkInfo>();

    public HypervisorVirtualMachineConfigInfoDTO() {
    }

    /**
     * Copies only the guest fields, so vmId and every common property stay null; use from for a
     * complete DTO. The tools status must be non-null here because toString is called on it.
     */
    public HypervisorVirtualMachineConfigInfoDTO(HypervisorVirtualMachineConfigInfo vmConfigInfo) {
        setOsName(vmConfigInfo.getOsName());
        setOsVersion(vmConfigInfo.getOsVersion());
        setHostName(vmConfigInfo.getGuestHostname());
        setGuestNetworkInfo(vmConfigInfo.getGuestNetworkInfo());
        setVmToolsStatus(vmConfigInfo.getVmToolsStatus().toString());
    }

    public static HypervisorVirtualMachineConfigInfoDTO from(HypervisorVirtualMachineConfigInfo vmConfigInfo,
                                                          HypervisorCommon hypervisor,
                                                          HypervisorManagementServer server) {

        HypervisorVirtualMachineConfigInfoDTO catalogVMConfigInfo = new HypervisorVirtualMachineConfigInfoDTO();
        HypervisorCatalogUtil.setCommonProperties(vmConfigInfo, catalogVMConfigInfo, hypervisor, server);

        // The VM id is the key of the owning VM, so getVm() must return non-null here.
        // getVmToolsStatus below must also be non-null, since toString is called on it.
        catalogVMConfigInfo.setVmId(vmConfigInfo.getVm().getKey());
        catalogVMConfigInfo.setOsName(vmConfigInfo.getOsName());
        catalogVMConfigInfo.setOsVersion(vmConfigInfo.getOsVersion());
        catalogVMConfigInfo.setHostName(vmConfigInfo.getGuestHostname());
        catalogVMConfigInfo.setGuestNetworkInfo(vmConfigInfo.getGuestNetworkInfo());
        catalogVMConfigInfo.setVmToolsStatus(vmConfigInfo.getVmToolsStatus().toString());

        return catalogVMConfigInfo;
    }

    public static HypervisorVirtualMachineConfigInfoDTO from(HypervisorVirtualMachineConfigInfo vmConfigInfo,
                                                          HypervisorCommon hypervisor,
                                                          HypervisorManagementServer server,
                                                          HypervisorPathBuilder pathBuilder) {
        // Builds the complete DTO first, then asks addPaths for paths based on the owning VM
        // rather than on the config record. The value addPaths returns is ignored, and this same
        // catalogVMConfigInfo is returned.
        HypervisorVirtualMachineConfigInfoDTO catalogVMConfigInfo = HypervisorVirtualMachineConfigInfoDTO.from(vmConfigInfo, hypervisor, server);
        HypervisorCatalogUtil.addPaths(vmConfigInfo.getVm(), catalogVMConfigInfo, pathBuilder);
        return catalogVMConfigInfo;
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public Collection<HypervisorGuestNetworkInfo> getGuestNetworkInfo() {
        return guestNetworkInfo;
    }

    public void setGuestNetworkInfo(Collection<HypervisorGuestNetworkInfo> networkInfo) {
        this.guestNetworkInfo = networkInfo;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getVmToolsStatus() {
        return vmToolsStatus;
    }

    public void setVmToolsStatus(String vmToolsStatus) {
        this.vmToolsStatus = vmToolsStatus;
    }

    /**
     * A null osName returns false before containsIgnoreCase is reached. Otherwise the result
     * depends only on matching "Linux" in osName, so this and isWindows can both be false for a
     * guest that mentions neither word.
     */
    public boolean isLinux() {
        return osName != null && StringUtils.containsIgnoreCase(osName, "Linux");
    }

    /**
     * Same null guard and matching as isLinux, against "Windows" instead.
     */
    public boolean isWindows() {
        return osName != null && StringUtils.containsIgnoreCase(osName, "Windows");
    }

}
