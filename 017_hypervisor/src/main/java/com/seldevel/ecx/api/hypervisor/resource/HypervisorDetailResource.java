package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;

/**
 * A hypervisor as its catalog entry shows it: the registration's fields plus the catalog entry's
 * metadata path and the session that cataloged it.
 */
public class HypervisorDetailResource extends HypervisorResource {

    private String metadataPath;

    private Long sessionId;

    public HypervisorDetailResource(HypervisorCommon hypervisor) {
        super(hypervisor);
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }
}
