package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;
import java.util.Map;

public class CloudProviderDTO extends DTOBase {
    private String type;
    private Map<String,Object> properties;
    private String comment;
    private Long id;
    private String provider;
    private boolean wormProtected;
    private boolean archiveWormProtected;
    private com.syncsort.dp.xsb.commons.type.ObjWithHref accesskey;
    private List<Integer> hypervisorIds;
    private List<Integer> storageIds;
    private String hypervisorGroupId;
    private Boolean archiveEnabled;
    private boolean deepArchiveEnabled;
    private Boolean offloadEnabled;
    private Boolean backupEnabled;
    private Boolean ec2ServiceEnabled;
    private String uUID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String,Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String,Object> properties) {
        this.properties = properties;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isWormProtected() {
        return wormProtected;
    }

    public void setWormProtected(boolean wormProtected) {
        this.wormProtected = wormProtected;
    }

    public boolean isArchiveWormProtected() {
        return archiveWormProtected;
    }

    public void setArchiveWormProtected(boolean archiveWormProtected) {
        this.archiveWormProtected = archiveWormProtected;
    }

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(com.syncsort.dp.xsb.commons.type.ObjWithHref accesskey) {
        this.accesskey = accesskey;
    }

    public List<Integer> getHypervisorIds() {
        return hypervisorIds;
    }

    public void setHypervisorIds(List<Integer> hypervisorIds) {
        this.hypervisorIds = hypervisorIds;
    }

    public List<Integer> getStorageIds() {
        return storageIds;
    }

    public void setStorageIds(List<Integer> storageIds) {
        this.storageIds = storageIds;
    }

    public String getHypervisorGroupId() {
        return hypervisorGroupId;
    }

    public void setHypervisorGroupId(String hypervisorGroupId) {
        this.hypervisorGroupId = hypervisorGroupId;
    }

    public void setArchiveEnabled(Boolean archiveEnabled) {
        this.archiveEnabled = archiveEnabled;
    }

    public boolean isDeepArchiveEnabled() {
        return deepArchiveEnabled;
    }

    public void setDeepArchiveEnabled(boolean deepArchiveEnabled) {
        this.deepArchiveEnabled = deepArchiveEnabled;
    }

    public void setOffloadEnabled(Boolean offloadEnabled) {
        this.offloadEnabled = offloadEnabled;
    }

    public void setBackupEnabled(Boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public Boolean getEc2ServiceEnabled() {
        return ec2ServiceEnabled;
    }

    public void setEc2ServiceEnabled(Boolean ec2ServiceEnabled) {
        this.ec2ServiceEnabled = ec2ServiceEnabled;
    }

    public String getUUID() {
        return uUID;
    }

    public void setUUID(String uUID) {
        this.uUID = uUID;
    }

    public Boolean isArchiveEnabled() {
        return archiveEnabled;
    }

    public Boolean isOffloadEnabled() {
        return offloadEnabled;
    }

    public Boolean isBackupEnabled() {
        return backupEnabled;
    }
}
