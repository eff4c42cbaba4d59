package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * StorageCatalogStorageResource class.
 * 
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class StorageCatalogStorageResource extends BaseResourceSupport {

    /** The resource type. */
    private final String resourceType = "storage";

    /** The storage catalog storage. */
    @JsonUnwrapped
    private StorageCatalogStorage storage;
    /** The rbac path. */
    private String rbacPath;
    /**  The availableStorageProfiles . */
    private  List<String>   storageProfiles;
    /**  The Metadata path . */
    private String metadataPath;
    /**  The site . */
    private String site;

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        // Id and name come from the wrapped storage on every call, so storage must be set before
        // serialization.
        return storage.getStorageId();
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return storage.getName();
    }

    /**
     * Gets the storage.
     *
     * @return the storage
     */
    public StorageCatalogStorage getStorage() {
        // The storage is @JsonUnwrapped, so its properties appear at the top level of this
        // resource.
        return storage;
    }

    /**
     * Sets the storage.
     *
     * @param storage the new storage
     */
    public void setStorage(StorageCatalogStorage storage) {
        this.storage = storage;
    }

    /**
     * Gets the resource type.
     *
     * @return the resource type
     */
    public String getResourceType() {
        // Always "storage". The field is final and has no setter.
        return resourceType;
    }

    /**
     * Gets the rbac path.
     *
     * @return the rbac path
     */
    public String getRbacPath() {
        // The class-level NON_NULL inclusion drops any of rbacPath, storageProfiles, metadataPath
        // or site from the JSON while they are null.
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

    /**
     * @return the site
     */
    public String getSite() {
        return site;
    }

    /**
     * @param site the site to set
     */
    public void setSite(String site) {
        this.site = site;
    }



}
