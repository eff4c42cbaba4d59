/*
 * Carries the editable proxy settings for an update call as a plain bean. Every field starts null
 * and the setters assign without validation, so a field left unset cannot be told apart from one
 * set to null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

/**
 * Request for updating proxy.
 */
public class ProxyUpdateRequest {

    private Long identityId;
    /**
     * The setter keeps the caller's array and the getter returns it unchanged, so later edits to
     * that array show up in the request.
     */
    private String[] ipAddr;
    private String port;
    private String name;
    private String keyType;
    private String keyFingerprint;
    private String key;
    private String siteId;
    private String storageId;

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }

    public String[] getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String[] ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
