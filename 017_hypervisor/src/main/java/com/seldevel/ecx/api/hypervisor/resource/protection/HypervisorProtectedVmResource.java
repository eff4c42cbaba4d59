/*
 * Plain data holder that carries one protected VM to the API's JSON output. Each field has its own
 * getter and setter, and nothing here validates, copies or derives a value.
 */
package com.seldevel.ecx.api.hypervisor.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.List;

/**
 * One cataloged VM that has SLA policies: its name, primary key and metadata path, the ids of the
 * policies, its hypervisor's name and type, and its protection info.
 */
public class HypervisorProtectedVmResource extends BaseResourceSupport {

    private String name;

    /**
     * The VM's primary key, kept as a string exactly as the caller set it.
     */
    private String pk;

    private String metadataPath;

    /**
     * Boxed Long ids, so a null element is possible. The list is whatever the caller passed.
     */
    private List<Long> policyIds;

    private String hypervisorName;

    private String hypervisorType;

    /**
     * Stays null until setProtectionInfo is called; no default is supplied here.
     */
    private ProtectionInfo protectionInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public List<Long> getPolicyIds() {
        return policyIds;
    }

    /**
     * Keeps the given reference rather than a copy, so later changes to the caller's list show up
     * here. Null is accepted and returned as is.
     */
    public void setPolicyIds(List<Long> policyIds) {
        this.policyIds = policyIds;
    }

    public String getHypervisorName() {
        return hypervisorName;
    }

    public void setHypervisorName(String hypervisorName) {
        this.hypervisorName = hypervisorName;
    }

    public String getHypervisorType() {
        return hypervisorType;
    }

    public void setHypervisorType(String hypervisorType) {
        this.hypervisorType = hypervisorType;
    }

    public ProtectionInfo getProtectionInfo() {
        return protectionInfo;
    }

    public void setProtectionInfo(ProtectionInfo protectionInfo) {
        this.protectionInfo = protectionInfo;
    }
}
