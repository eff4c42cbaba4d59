/*
 * Holds one proxy's fields as plain getter and setter pairs, with no logic or checks. Every field
 * is a reference type, boxed numbers and flags included, so any field never set stays null and is
 * dropped from the JSON rather than written as 0 or false. Setters take final parameters and only
 * assign the value given.
 */
package com.seldevel.ecx.api.ossmproxy.resources;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * REST representation of one OSSM proxy, filled field by field from the service provider's
 * OssmProxy by OssmProxyResourceAssembler; null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OssmProxyResource extends BaseResourceSupport {
    private Long id;
    private String name;
    private Long agentId;
    /**
     * A String, unlike the Long ids around it, so it is passed through as given with no numeric
     * parsing.
     */
    private String vadpProxyId;
    private Long identityId;
    private String siteId;
    private String storageId;
    /**
     * setIpAddr keeps the array reference it receives and getIpAddr returns that same array, so
     * changes a caller makes to it show up in this resource.
     */
    private String[] ipAddr;
    private String status;
    /**
     * Boxed Integer, so a status that was never set is left out of the JSON instead of showing as
     * 0.
     */
    private Integer agentStatus;
    /**
     * Kept as a String; nothing here checks that it holds a number or a valid port range.
     */
    private String port;
    /**
     * Boxed Boolean, so an unset flag is omitted rather than written as false; the same holds for
     * agentOutOfSync.
     */
    private Boolean agentOfflineMa;
    private Boolean agentOutOfSync;
    /**
     * Unlike the token in PureStorage, no annotation hides this field, so it is written whenever
     * it is set.
     */
    private String key;
    private String keyFingerprint;
    private String keyType;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(final Long agentId) {
        this.agentId = agentId;
    }

    public String getVadpProxyId() {
        return vadpProxyId;
    }

    public void setVadpProxyId(final String vadpProxyId) {
        this.vadpProxyId = vadpProxyId;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(final Long identityId) {
        this.identityId = identityId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(final String siteId) {
        this.siteId = siteId;
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(final String storageId) {
        this.storageId = storageId;
    }

    public String[] getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(final String[] ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public Integer getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(final Integer agentStatus) {
        this.agentStatus = agentStatus;
    }

    public String getPort() {
        return port;
    }

    public void setPort(final String port) {
        this.port = port;
    }

    public Boolean getAgentOfflineMa() {
        return agentOfflineMa;
    }

    public void setAgentOfflineMa(final Boolean agentOfflineMa) {
        this.agentOfflineMa = agentOfflineMa;
    }

    public Boolean getAgentOutOfSync() {
        return agentOutOfSync;
    }

    public void setAgentOutOfSync(final Boolean agentOutOfSync) {
        this.agentOutOfSync = agentOutOfSync;
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(final String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(final String keyType) {
        this.keyType = keyType;
    }
}
