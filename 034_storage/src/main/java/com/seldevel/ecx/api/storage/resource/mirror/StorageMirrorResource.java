/*
 * Holds one storage mirror as a REST resource: the catalog mirror object is flattened into the
 * JSON through JsonUnwrapped, and the extra fields and the links from the base class sit beside
 * it. The assemblers in this package fill it through the setters.
 */
package com.seldevel.ecx.api.storage.resource.mirror;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class StorageMirrorResource extends BaseResourceSupport {

    /**
     * Fixed for every instance; getResourceType returns it, so each mirror resource reports the
     * type mirror.
     */
    private final String resourceType = "mirror";

    @JsonUnwrapped
    private StorageCatalogMirror storageMirror;

    @ECJsonIgnoreNullValue
    private String originalPk;

    @ECJsonIgnoreNullValue
    private Long protectionTime;

    @ECJsonIgnoreNullValue
    private String sessionId;

    private String rbacPath;

    /**
     * Reads the name from the wrapped mirror, so setStorageMirror must be called first or this
     * throws a NullPointerException.
     */
    public String getName() {
        return storageMirror.getName();
    }

    @Override
    public String getResourceType() {
        return resourceType;
    }

    public String getRbacPath() {
        return this.rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public StorageCatalogMirror getStorageMirror() {
        return storageMirror;
    }

    public void setStorageMirror(StorageCatalogMirror storageMirror) {
        this.storageMirror = storageMirror;
    }

    public String getOriginalPk() {
        return originalPk;
    }

    public void setOriginalPk(String originalPk) {
        this.originalPk = originalPk;
    }

    public Long getProtectionTime() {
        return protectionTime;
    }

    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
