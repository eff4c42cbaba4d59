/*
 * Holds one protected VM snapshot for the API response. It carries the snapshot's version ID and
 * the protection info taken from the storage catalog, and the snapshots assembler fills both
 * through the setters.
 */
package com.seldevel.ecx.api.hypervisor.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

public class HypervisorProtectedVmSnapshotResource extends BaseResourceSupport {

    
    private String versionId;
    
    private ProtectionInfo protectionInfo;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public ProtectionInfo getProtectionInfo() {
        return protectionInfo;
    }

    public void setProtectionInfo(ProtectionInfo protectionInfo) {
        this.protectionInfo = protectionInfo;
    }
    
    
}
