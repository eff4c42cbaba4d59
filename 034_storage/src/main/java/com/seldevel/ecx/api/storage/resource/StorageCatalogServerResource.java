package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * StorageCatalogServerResource class.
 * 
 */
public class StorageCatalogServerResource extends BaseResourceSupport {

    /** The resource type. */
    private final String resourceType = "server";
    /** The storage catalog server. */
    @JsonUnwrapped
    private StorageCatalogServer storageCatalogServer;
    /** The rbac path. */
    private String rbacPath;
    /** The session id. */
    private String sessionId;
    /** The storage profiles. */
    private List<String> storageProfiles;
    private String metadataPath;

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        // Id and name are read from the wrapped server on every call, so storageCatalogServer must
        // be set before either getter runs, including during serialization.
        return storageCatalogServer.getProviderNodeId();
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return storageCatalogServer.getName();
    }

    /**
     * Gets the storage catalog server.
     *
     * @return the storage catalog server
     */
    public StorageCatalogServer getStorageCatalogServer() {
        // The server is @JsonUnwrapped, so its properties sit at the top level beside id, name and
        // the other getters here.
        return storageCatalogServer;
    }

    /**
     * Sets the storage catalog server.
     *
     * @param storageCatalogServer the new storage catalog server
     */
    public void setStorageCatalogServer(StorageCatalogServer storageCatalogServer) {
        this.storageCatalogServer = storageCatalogServer;
    }

    /**
     * Gets the resource type.
     *
     * @return the resource type
     */
    public String getResourceType() {
        // Always "server". The field is final and has no setter.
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
        // Returns the same list instance given to the setter. Changes made through either
        // reference show in this resource.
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

}
