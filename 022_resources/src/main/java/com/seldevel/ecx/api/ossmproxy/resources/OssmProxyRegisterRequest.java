/*
 * Carries the JSON body of a proxy registration call. OssmProxyRegister reads each field to build
 * the service-provider request, and uses ipAddr as the proxy name, as its only address and to
 * match a VADP proxy.
 */
package com.seldevel.ecx.api.ossmproxy.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Unknown JSON properties are skipped rather than failing the parse, and null fields are omitted
 * when the object is written out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OssmProxyRegisterRequest {

    private String ipAddr;
    /**
     * Kept as text here, but registration parses it with Long.valueOf, so it must be a decimal
     * number.
     */
    private String identityId;
    /**
     * Converted to text for the storage lookup by site.
     */
    private Long siteId;
    private String keyType;
    private String keyFingerprint;
    private String key;

    public OssmProxyRegisterRequest() {
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(final String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(final String identityId) {
        this.identityId = identityId;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(final Long siteId) {
        this.siteId = siteId;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(final String keyType) {
        this.keyType = keyType;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(final String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }
}
