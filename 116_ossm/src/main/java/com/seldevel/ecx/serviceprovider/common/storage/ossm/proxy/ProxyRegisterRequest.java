package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

/**
 * Request for registering a proxy: the update fields plus the VADP proxy it sits on and the
 * address of the storage server it serves.
 */
public class ProxyRegisterRequest extends ProxyUpdateRequest {

    private String vadpProxyId;
    private String storageHostAddress;

    public String getVadpProxyId() {
        return vadpProxyId;
    }

    public void setVadpProxyId(String vadpProxyId) {
        this.vadpProxyId = vadpProxyId;
    }

    public String getStorageHostAddress() {
        return storageHostAddress;
    }

    public void setStorageHostAddress(String storageHostAddress) {
        this.storageHostAddress = storageHostAddress;
    }
}
