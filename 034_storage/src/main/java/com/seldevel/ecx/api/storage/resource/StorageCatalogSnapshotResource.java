package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageSnapshotTypes;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.Date;

/**
 * StorageCatalogSnapshotResource class.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes = {
        StorageCatalogSnapshot.class,
        DTOProviderBaseTypeIgnoreMixin.class})
public class StorageCatalogSnapshotResource extends BaseResourceSupport {

    /** The resource type. */
    private final String resourceType = "snapshot";
    /** The storage catalog snapshot. */
    @JsonUnwrapped
    private StorageCatalogSnapshot storageCatalogSnapshot;
    /** The rbac path. */
    private String rbacPath;
    /** The session id. */
    private String sessionId;
    
    // Filled only from the snapshot in setStorageCatalogSnapshot. It has no setter of its own.
    private Date creationTime;


    /**
     * Gets the storage catalog snapshot.
     *
     * @return the storage catalog snapshot
     */
    public StorageCatalogSnapshot getStorageCatalogSnapshot() {
        return storageCatalogSnapshot;
    }

    /**
     * Sets the storage catalog snapshot.
     *
     * @param storageCatalogSnapshot the new storage catalog snapshot
     */
    public void setStorageCatalogSnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
        // The snapshot must not be null because its creation time is read right away. The time is
        // captured at this point, so call this setter again to pick up a different snapshot.
        this.storageCatalogSnapshot = storageCatalogSnapshot;
        //Copy over creation time from storageCatalogSnapshot
        this.creationTime = storageCatalogSnapshot.getCreationTime();
    }

    /**
     * Gets the resource type.
     *
     * @return the resource type
     */
    public String getResourceType() {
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
    
    // The explicit name keeps the "is" prefix in the JSON key; Jackson would otherwise name it
    // "cloudSnapshot". It requires the snapshot to be set.
    @JsonProperty("isCloudSnapshot")
    public boolean isCloudSnapshot() {
        return storageCatalogSnapshot.isCloudSnapshot();
    }

    /**
     * @return the creationTime
     */
    public Date getCreationTime() {
        return creationTime;
    }
    
    // The type is derived on each call from the offload partner type and id, and is written to
    // JSON as snapshotType.
    @JsonProperty
    public String getSnapshotType() {
        String offloadPartnerType = storageCatalogSnapshot.getOffloadPartnerType();
        String offloadProviderId = storageCatalogSnapshot.getOffloadPartnerId();
        return StorageSnapshotTypes.getStorageType(offloadPartnerType, offloadProviderId);
    }

}
