/*
 * Builds a catalog DTO for a VM snapshot. It adds the owning VM's key and the snapshot creation
 * time to the common properties set by HypervisorCatalogUtil. The four-argument from passes the
 * owning VM, not the snapshot, to addPaths, so the DTO gets the paths derived for that VM.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

public class HypervisorVirtualMachineSnapshotDTO extends HypervisorObjectDTO {

    private String vmId;
    /**
     * Kept as a boxed Long copied as returned, so a missing creation time stays null.
     */
    private Long   snapshotCreationTime;

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public Long getSnapshotCreationTime() {
        return snapshotCreationTime;
    }

    public void setSnapshotCreationTime(Long snapshotCreationTime) {
        this.snapshotCreationTime = snapshotCreationTime;
    }

    public static HypervisorVirtualMachineSnapshotDTO from(HypervisorVirtualMachineSnapshot snapshot,
                                                          HypervisorCommon hypervisor,
                                                          HypervisorManagementServer server) {
        HypervisorVirtualMachineSnapshotDTO catalogSnap = new HypervisorVirtualMachineSnapshotDTO();
        HypervisorCatalogUtil.setCommonProperties(snapshot, catalogSnap, hypervisor, server);
        // getVm() must return non-null here because its key is read directly. The path overload
        // calls getVm() again after this returns.
        catalogSnap.setVmId(snapshot.getVm().getKey());
        catalogSnap.setSnapshotCreationTime(snapshot.getSnapshotCreationTime());
        return catalogSnap;
    }

    public static HypervisorVirtualMachineSnapshotDTO from(HypervisorVirtualMachineSnapshot snapshot,
                                                           HypervisorCommon hypervisor,
                                                           HypervisorManagementServer server,
                                                           HypervisorPathBuilder pathBuilder) {
        HypervisorVirtualMachineSnapshotDTO catalogSnap = HypervisorVirtualMachineSnapshotDTO.from(snapshot, hypervisor, server);
        // The value addPaths returns is ignored, and catalogSnap itself is returned.
        HypervisorCatalogUtil.addPaths(snapshot.getVm(), catalogSnap, pathBuilder);
        return catalogSnap;
    }
}
