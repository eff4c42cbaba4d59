/*
 * A proxy record that combines agent and identity ids, network endpoints, a host key with its type
 * and fingerprint, a site id and status values. Each accessor stores or returns its value as is.
 * Several fields use wrapper types, so null is a possible value that callers must handle.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class OssmProxyDTO extends DTOBase {
    private Long id;
    private Long agentId;
    private String vadpProxyId;
    private String storageId;
    private Long identityId;
    /**
     * The setter stores the caller's array and the getter returns that same array. Writing to an
     * element through either reference changes this record.
     */
    private String[] ipAddr;
    /**
     * The port is kept as text, and no numeric parsing or range check happens here.
     */
    private String port;
    private String keyType;
    private String keyFingerprint;
    /**
     * The key, keyType and keyFingerprint fields are independent strings. Nothing here checks that
     * the fingerprint matches the key.
     */
    private String key;
    private String siteId;
    private String status;
    /**
     * As an Integer this may be null. Assigning it to an int while it is null throws a
     * NullPointerException.
     */
    private Integer agentStatus;
    /**
     * These fields are Boolean wrappers, so they have three states: true, false and null. Unboxing
     * a null value into a boolean throws a NullPointerException.
     */
    private Boolean offlineMa;
    private Boolean outofSyncMa;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getVadpProxyId() {
        return vadpProxyId;
    }

    public void setVadpProxyId(String vadpProxyId) {
        this.vadpProxyId = vadpProxyId;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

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

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(Integer agentStatus) {
        this.agentStatus = agentStatus;
    }

    public Boolean getOfflineMa() {
        return offlineMa;
    }

    public void setOfflineMa(Boolean offlineMa) {
        this.offlineMa = offlineMa;
    }

    public Boolean getOutofSyncMa() {
        return outofSyncMa;
    }

    public void setOutofSyncMa(Boolean outofSyncMa) {
        this.outofSyncMa = outofSyncMa;
    }
}
