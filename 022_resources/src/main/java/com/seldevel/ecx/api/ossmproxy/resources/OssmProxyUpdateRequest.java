/*
 * Carries the JSON body of a proxy update call. Each field may be absent, and OssmProxyRegister
 * copies only the non-null ones into the service-provider update request. Unlike registration, it
 * has no site id, so an update triggers no storage or VADP lookup.
 */
package com.seldevel.ecx.api.ossmproxy.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OssmProxyUpdateRequest {

    /**
     * When given, this becomes the only entry of the update's address array; unlike registration,
     * no name is set from it.
     */
    private String ipAddr;
    /**
     * Parsed with Long.valueOf only when present, so a supplied value must be a decimal number.
     */
    private String identityId;
    private String keyType;
    private String keyFingerprint;
    private String key;

    public OssmProxyUpdateRequest() {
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
