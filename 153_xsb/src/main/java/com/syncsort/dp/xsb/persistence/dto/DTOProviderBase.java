package com.syncsort.dp.xsb.persistence.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/** The derived versionId and associatedObjects are written with the object and skipped when it is read back. */
@JsonIgnoreProperties(value = {"versionId", "associatedObjects"}, allowGetters = true)
public class DTOProviderBase extends DTOBase implements Comparable<DTOProviderBase> {
    protected Long sessionId;
    protected ProtectionInfo protectionInfo;
    protected String parentPrimaryKey;
    protected String metadataPath;
    protected String type;
    protected String siteId;
    protected String providerNodeId;
    protected String providerUniqueId;
    protected String host;
    protected RecoveryInfo recoveryInfo;
    protected String rbacPath;
    protected Long rbacPathId;
    protected String objectType;
    protected Object uUID;
    protected String jobId;
    // stored and searched as isProtected / isFailed (the catalog filters name them so)
    @JsonProperty("isProtected")
    protected boolean protectedValue;
    @JsonProperty("isFailed")
    protected boolean failed;
    protected Date creationTime;
    protected boolean inHLO;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public ProtectionInfo getProtectionInfo() {
        return protectionInfo;
    }

    public void setProtectionInfo(ProtectionInfo protectionInfo) {
        this.protectionInfo = protectionInfo;
    }


    public String getParentPrimaryKey() {
        return parentPrimaryKey;
    }

    public void setParentPrimaryKey(String parentPrimaryKey) {
        this.parentPrimaryKey = parentPrimaryKey;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getProviderNodeId() {
        return providerNodeId;
    }

    public void setProviderNodeId(String providerNodeId) {
        this.providerNodeId = providerNodeId;
    }

    public String getProviderUniqueId() {
        return providerUniqueId;
    }

    public void setProviderUniqueId(String providerUniqueId) {
        this.providerUniqueId = providerUniqueId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public RecoveryInfo getRecoveryInfo() {
        return recoveryInfo;
    }

    public void setRecoveryInfo(RecoveryInfo recoveryInfo) {
        this.recoveryInfo = recoveryInfo;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    /** The id of the object's RBAC path (see rbacPath), where a catalog keeps it. */
    public Long getRbacPathId() {
        return rbacPathId;
    }

    public void setRbacPathId(Long rbacPathId) {
        this.rbacPathId = rbacPathId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setUUID(Object uUID) {
        this.uUID = uUID;
    }

    /** The UUID as text, or null. */
    public String getUUID() {
        return uUID == null ? null : uUID.toString();
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @JsonProperty("isProtected")
    public boolean isProtected() {
        return protectedValue;
    }

    public void setProtected(boolean protectedValue) {
        this.protectedValue = protectedValue;
    }

    @JsonProperty("isFailed")
    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /** Whether this object is in the HLO (the high-level object catalog). */
    public boolean isInHLO() {
        return inHLO;
    }

    public void setInHLO(boolean inHLO) {
        this.inHLO = inHLO;
    }

    /** The id of this version of the object; by default its primary key. Subclasses that keep versions per session override it. */
    public String getVersionId() {
        return getPrimaryKey();
    }

    /** Paths of the objects this one is associated with; none by default. */
    public java.util.List<String> getAssociatedObjects() {
        return null;
    }

    /** Orders by primary key; a missing key comes first. */
    @Override
    public int compareTo(DTOProviderBase other) {
        String mine = getPrimaryKey();
        String theirs = other == null ? null : other.getPrimaryKey();
        if (mine == null) {
            return theirs == null ? 0 : -1;
        }
        return theirs == null ? 1 : mine.compareTo(theirs);
    }
}
