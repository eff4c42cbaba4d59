package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * StorageCatalogConsistencyGroupSnapshotResource class.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes = {
        StorageCatalogConsistencyGroupSnapshot.class,
        DTOProviderBaseTypeIgnoreMixin.class})
public class StorageCatalogConsistencyGroupSnapshotResource extends BaseResourceSupport {

    /** The resource type. */
    private final String resourceType = "consistencyGroupSnapshot";
    /** The storage catalog consistency group snapshot. */
    @JsonUnwrapped
    private StorageCatalogConsistencyGroupSnapshot storageCatalogConsistencyGroupSnapshot;
    /** The rbac path. */
    private String rbacPath;
    /** The session id. */
    private String sessionId;

    /**
     * Gets the storage catalog consistency group snapshot.
     *
     * @return the storage catalog consistency group snapshot
     */
    public StorageCatalogConsistencyGroupSnapshot getStorageCatalogConsistencyGroupSnapshot() {
        // The snapshot is @JsonUnwrapped, so its properties appear at the top level of this
        // resource instead of under a nested key.
        return storageCatalogConsistencyGroupSnapshot;
    }

    /**
     * Sets the storage catalog consistency group snapshot.
     *
     * @param storageCatalogConsistencyGroupSnapshot the new storage catalog consistency group snapshot
     */
    public void setStorageCatalogConsistencyGroupSnapshot(
            StorageCatalogConsistencyGroupSnapshot storageCatalogConsistencyGroupSnapshot) {
        // Stored as given. No other field is derived from it, so replacing it needs nothing else
        // kept in step.
        this.storageCatalogConsistencyGroupSnapshot = storageCatalogConsistencyGroupSnapshot;
    }

    /**
     * Gets the resource type.
     *
     * @return the resource type
     */
    public String getResourceType() {
        // Always "consistencyGroupSnapshot". The field is final and has no setter.
        return resourceType;
    }

    /**
     * Gets the rbac path.
     *
     * @return the rbac path
     */
    public String getRbacPath() {
        // rbacPath and sessionId are plain holders filled by callers. This class never sets them
        // itself.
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

}
