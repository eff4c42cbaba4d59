package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * StorageCatalogVolumeResource class.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes = {
        StorageCatalogVolume.class,
        DTOProviderBaseIgnoreMixin.class})
public class StorageCatalogVolumeResource extends BaseResourceSupport {

    /** The resource type. */
    private final String resourceType = "volume";
    /** The storage catalog volume. */
    @JsonUnwrapped
    private StorageCatalogVolume storageCatalogVolume;

    /** original pk */
    @ECJsonIgnoreNullValue
    private String originalPk;
    
    /** The protection time. */
    @ECJsonIgnoreNullValue
    private Long protectionTime;
    
    /** session id */
    @ECJsonIgnoreNullValue
    private String sessionId;

    /** rbac path */
    private String rbacPath;

    /**  The available storage profiles. */
    private List<String>  storageProfiles;

    /**  The Metadata path . */
    private String metadataPath;
    /**
     * Gets the storage catalog volume.
     *
     * @return the storage catalog volume
     */
    public StorageCatalogVolume getStorageCatalogVolume() {
        return storageCatalogVolume;
    }

    /**
     * Sets the storage catalog volume.
     *
     * @param storageCatalogVolume the new storage catalog volume
     */
    public void setStorageCatalogVolume(StorageCatalogVolume storageCatalogVolume) {
        // The volume is @JsonUnwrapped, so its properties appear at the top level of this
        // resource.
        this.storageCatalogVolume = storageCatalogVolume;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        // This requires storageCatalogVolume to be set. A null volume throws here.
        return storageCatalogVolume.getName();
    }

    /**
     * Gets the resource type.
     *
     * @return the resource type
     */
    public String getResourceType() {
        // Always "volume". The field is final and has no setter.
        return resourceType;
    }

    /**
     * Gets the rbac path.
     *
     * @return the rbac path
     */
    public String getRbacPath() {
        return rbacPath;
    }

    /**
     * Sets the rbac path.
     *
     * @param rbacPath the new rbac path
     */
    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    
    /**
     * The original pk of volume.
     *
     * @return the originalPk
     */
    public String getOriginalPk() {
        // originalPk, protectionTime and sessionId carry @ECJsonIgnoreNullValue. rbacPath,
        // storageProfiles and metadataPath do not.
        return originalPk;
    }

    
    /**
     * The original pk of volume.
     *
     * @param originalPk the originalPk to set
     */
    public void setOriginalPk(String originalPk) {
        this.originalPk = originalPk;
    }

    /**
     * @return the protectionTime
     */
    public Long getProtectionTime() {
        // A boxed Long, so an unset time stays null instead of reading as 0.
        return protectionTime;
    }

    /**
     * @param protectionTime the protectionTime to set
     */
    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    /**
     * Gets the session id.
     *
     * @return the session id
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the session id.
     *
     * @param sessionId the new session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return the storageProfiles
     */
    public List<String> getStorageProfiles() {
        // The list is held by reference, not copied.
        return storageProfiles;
    }

    /**
     * @param storageProfiles the storageProfiles to set
     */
    public void setStorageProfiles(List<String> storageProfiles) {
        this.storageProfiles = storageProfiles;
    }

    /**
     * @return the metadataPath
     */
    public String getMetadataPath() {
        return metadataPath;
    }

    /**
     * @param metadataPath the metadataPath to set
     */
    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    // The explicit name keeps the "is" prefix in the JSON key; Jackson would otherwise name it
    // "cloudVolume".
    @JsonProperty("isCloudVolume")
    public boolean isCloudVolume() {
        // A null volume reports false instead of throwing.
        return storageCatalogVolume == null ? false : storageCatalogVolume.isCloudVolume();
    }
}
