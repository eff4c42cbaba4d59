package com.seldevel.ecx.api.storage.resource.host;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

/**
 * Host representation: storageHost is unwrapped, so its fields sit at the top level of the JSON
 * next to the links and the fields declared here.
 */
public class StorageHostResource extends BaseResourceSupport{
    /**
     * Fixed type tag, read through getResourceType; it has no setter.
     */
    private final String resourceType = "host";
    
    @JsonUnwrapped
    private StorageCatalogHost storageHost;
    
    /**
     * originalPk, protectionTime and sessionId carry ECJsonIgnoreNullValue; rbacPath does not.
     */
    @ECJsonIgnoreNullValue
    private String originalPk;
    @ECJsonIgnoreNullValue
    private Long protectionTime;
    @ECJsonIgnoreNullValue
    private String sessionId;
    private String rbacPath;
    
    public StorageHostResource() {
    }

    /**
     * @return the storageHost
     */
    public StorageCatalogHost getStorageHost() {
        return storageHost;
    }

    /**
     * @param storageHost the storageHost to set
     */
    public void setStorageHost(StorageCatalogHost storageHost) {
        this.storageHost = storageHost;
    }
    
    /**
     * Throws NullPointerException if storageHost was never set; the assembler sets it before
     * returning the resource.
     */
    public String getName(){
        return storageHost.getName();
    }
    
    public String getResourceType(){
        return this.resourceType;
    }

    /**
     * @return the rbacPath
     */
    public String getRbacPath() {
        return rbacPath;
    }

    /**
     * @param rbacPath the rbacPath to set
     */
    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    /**
     * @return the originalPk
     */
    public String getOriginalPk() {
        return originalPk;
    }

    /**
     * @param originalPk the originalPk to set
     */
    public void setOriginalPk(String originalPk) {
        this.originalPk = originalPk;
    }

    /**
     * @return the protectionTime
     */
    public Long getProtectionTime() {
        return protectionTime;
    }

    /**
     * @param protectionTime the protectionTime to set
     */
    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    /**
     * @return the sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }  
}
