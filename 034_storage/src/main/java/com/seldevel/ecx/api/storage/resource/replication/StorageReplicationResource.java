/*
 * Wraps a storage catalog replication entry for JSON output. JsonUnwrapped flattens the entry's
 * properties into this resource, next to the fixed type "replication", an RBAC path and optional
 * original key, protection time and session id. Links are attached through setLinks by
 * StorageReplicationResourceAssembler, and getName reads through the wrapped entry.
 */
package com.seldevel.ecx.api.storage.resource.replication;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class StorageReplicationResource extends BaseResourceSupport {

    private final String resourceType = "replication";

    @JsonUnwrapped
    private StorageCatalogReplication storageReplication;

    /**
     * StorageReplicationResourceAssembler never sets this field or the two fields after it, so
     * they stay null on resources it builds.
     */
    @ECJsonIgnoreNullValue
    private String originalPk;

    @ECJsonIgnoreNullValue
    private Long protectionTime;

    @ECJsonIgnoreNullValue
    private String sessionId;

    private String rbacPath;

    public StorageCatalogReplication getStorageReplication() {
        return storageReplication;
    }

    public void setStorageReplication(StorageCatalogReplication storageReplication) {
        this.storageReplication = storageReplication;
    }

    /**
     * Throws NullPointerException unless setStorageReplication has supplied a non-null entry; both
     * assembler paths call that setter before returning.
     */
    public String getName() {
        return storageReplication.getName();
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
