/*
 * Holds one registered OSSM proxy as a mutable bean built from a stored OssmProxyDTO record. Both
 * constructors copy the same stored fields from the DTO: identity, addresses, port, key details,
 * site, storage, status and name. They differ only in where the three agent health fields come
 * from. The two-argument form reads them from a Proxy client object, and the one-argument form
 * copies the values cached on the DTO. After construction the getters and setters read and replace
 * fields directly, with no validation or cross-field checks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Proxy;
import com.syncsort.dp.xsb.persistence.dto.OssmProxyDTO;

public class OssmProxy {

    private Long id;
    private Long agentId;
    
    private String vadpProxyId;
    private String storageId;
    private Long identityId;
    private String[] ipAddr;
    private String port;
    private String keyType;
    private String keyFingerprint;
    private String key;
    private String siteId;

    /**
     * The agent health fields are boxed, so they hold null whenever their source yields null.
     * agentStatus is a numeric code, separate from the string status field.
     */
    private Integer agentStatus;
    private Boolean agentOfflineMa;
    private Boolean agentOutOfSync;
    private String status;
    private String name;

    /**
     * Both dto and proxy are dereferenced, so both must be non-null. The agent status, offline
     * flag and out-of-sync flag come from proxy, and the DTO's cached copies of them are ignored.
     */
    public OssmProxy(OssmProxyDTO dto, Proxy proxy) {
        this.id = dto.getId();
        this.name = dto.getName();

        this.agentId = dto.getAgentId();
        this.vadpProxyId = dto.getVadpProxyId();

        this.storageId = dto.getStorageId();
        this.identityId = dto.getIdentityId();
        this.ipAddr = dto.getIpAddr();
        this.port = dto.getPort();
        this.keyType = dto.getKeyType();
        this.keyFingerprint = dto.getKeyFingerprint();
        this.key =  dto.getKey();
        this.siteId = dto.getSiteId();
        this.status = dto.getStatus();

        this.agentStatus = proxy.getStatus();
        this.agentOfflineMa = proxy.isOfflineMa();
        this.agentOutOfSync = proxy.isOutOfSync();
    }

    /**
     * Takes every field, including the agent health fields, from the DTO. Those fields are
     * therefore only as current as the stored record.
     */
    public OssmProxy(OssmProxyDTO dto) {
        this.id = dto.getId();
        this.name = dto.getName();

        this.agentId = dto.getAgentId();
        this.vadpProxyId = dto.getVadpProxyId();

        this.storageId = dto.getStorageId();
        this.identityId = dto.getIdentityId();
        this.ipAddr = dto.getIpAddr();
        this.port = dto.getPort();
        this.keyType = dto.getKeyType();
        this.keyFingerprint = dto.getKeyFingerprint();
        this.key =  dto.getKey();
        this.siteId = dto.getSiteId();
        this.status = dto.getStatus();

        this.agentStatus = dto.getAgentStatus();
        this.agentOfflineMa = dto.getOfflineMa();
        this.agentOutOfSync = dto.getOutofSyncMa();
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

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this proxy's
     * addresses.
     */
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

    public Integer getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(Integer agentStatus) {
        this.agentStatus = agentStatus;
    }

    public Boolean getAgentOfflineMa() {
        return agentOfflineMa;
    }

    public void setAgentOfflineMa(Boolean agentOfflineMa) {
        this.agentOfflineMa = agentOfflineMa;
    }

    public Boolean getAgentOutOfSync() {
        return agentOutOfSync;
    }

    public void setAgentOutOfSync(Boolean agentOutOfSync) {
        this.agentOutOfSync = agentOutOfSync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
