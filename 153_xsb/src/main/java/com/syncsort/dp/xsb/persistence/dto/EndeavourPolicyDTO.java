/*
 * Holds one policy: its id, names, type and sub-type, flags, owning service, application type and
 * sub-type, and its specification in two forms, as text and as a map. Accessors read and write
 * fields directly with no validation.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Map;

public class EndeavourPolicyDTO extends DTOBase {
    private Long id;
    /**
     * This field hides DTOBase.type, and getType and setType below use it.
     */
    private String type;
    private Long flags;
    /**
     * specStr and spec are independent, so setting either one leaves the other unchanged. A caller
     * that changes the specification must keep both in step itself.
     */
    private String specStr;
    private String serviceId;
    /**
     * setSpec keeps the caller's map rather than a copy, so later changes to that map are visible
     * through getSpec.
     */
    private Map<String, Object> spec;
    private String displayName;
    private String applicationType;
    private String policyName;
    private String subType;
    private String applicationSubtype;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getSpecStr() {
        return specStr;
    }

    public void setSpecStr(String specStr) {
        this.specStr = specStr;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Map<String, Object> getSpec() {
        return spec;
    }

    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setApplicationSubtype(String applicationSubtype) {
        this.applicationSubtype = applicationSubtype;
    }
}
