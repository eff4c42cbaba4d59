/*
 * Represents one application snapshot copy as a HATEOAS model holding its snapshot version id and
 * protection info. The assembler fills only these two fields and adds no links, so the link list
 * stays empty unless a caller adds one.
 */
package com.seldevel.ecx.api.application.resource;

import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import org.springframework.hateoas.RepresentationModel;

public class ApplicationCopyResource extends RepresentationModel<ApplicationCopyResource> {
    private String snapshotVersionId;
    private ProtectionInfo protectionInfo;

    /**
     * @return the snapshotVersionId
     */
    public String getSnapshotVersionId() {
        return snapshotVersionId;
    }

    /**
     * @param snapshotVersionId the snapshotVersionId to set
     */
    public void setSnapshotVersionId(String snapshotVersionId) {
        this.snapshotVersionId = snapshotVersionId;
    }

    /**
     * @return the protectionInfo
     */
    public ProtectionInfo getProtectionInfo() {
        return protectionInfo;
    }

    /**
     * @param protectionInfo the protectionInfo to set
     */
    public void setProtectionInfo(ProtectionInfo protectionInfo) {
        this.protectionInfo = protectionInfo;
    }

}
