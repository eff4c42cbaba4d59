/*
 * Wraps a storage catalog pool for JSON output. JsonUnwrapped flattens the pool's own properties
 * into this resource, next to a fixed resource type, an RBAC path and three optional fields marked
 * ECJsonIgnoreNullValue. getName reads through to the wrapped pool, so the pool must be set before
 * it is called.
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogPool;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class StoragePoolResource extends BaseResourceSupport {

    /**
     * Constant "pool" returned by getResourceType; it is final and has no setter, so every
     * instance reports the same type.
     */
    private final String resourceType = "pool";

    @JsonUnwrapped
    private StorageCatalogPool storagePool;

    @ECJsonIgnoreNullValue
    private String originalPk;

    @ECJsonIgnoreNullValue
    private Long protectionTime;

    @ECJsonIgnoreNullValue
    private String sessionId;

    /**
     * Unlike the three fields above, this one carries no ECJsonIgnoreNullValue annotation.
     */
    private String rbacPath;

    public StorageCatalogPool getStoragePool() {
        return storagePool;
    }

    public void setStoragePool(StorageCatalogPool storagePool) {
        this.storagePool = storagePool;
    }

    /**
     * Delegates to the wrapped pool; throws NullPointerException unless setStoragePool has first
     * been given a non-null pool.
     */
    public String getName() {
        return storagePool.getName();
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public String getOriginalPk() {
        return this.originalPk;
    }

    public void setOriginalPk(final String originalPk) {
        this.originalPk = originalPk;
    }

    public Long getProtectionTime() {
        return this.protectionTime;
    }

    public void setProtectionTime(final Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

}
