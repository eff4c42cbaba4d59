/*
 * Carries the details of a new registration into the repository. Setters fill the caller-supplied
 * fields, while port, demo flag and state are fixed at construction and have no setters, so every
 * request registers an enabled, non-demo record that has only a secure port.
 */
package com.seldevel.ecx.vadp.repository;

import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

public class RepositoryRegistrationRequest {

    /**
     * Both primitive ids default to 0 when never set. The field mapper checks neither of them, so
     * an unset site or identity id is stored as "0".
     */
    private long siteId;
    private long identityId;
    private String ipAddress;
    private String instanceId;
    private String hostname;
    private Integer securePort;
    private Version version;
    /**
     * Null on every instance; DaoVadpRepository copies it into the stored record unchanged.
     */
    private final Integer port = null;
    private final boolean isDemo = false;
    private final VadpDTO.State state = VadpDTO.State.ENABLED;
    private ApiToken apiToken;
    private String keyType;
    private String keyFingerprint;
    private String key;

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(final long siteId) {
        this.siteId = siteId;
    }

    public long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(final long identityId) {
        this.identityId = identityId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(final String instanceId) {
    	this.instanceId = instanceId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(final String hostname) {
        this.hostname = hostname;
    }

    public Integer getPort() {
        // We're not doing non-secure communication.
        return port;
    }

    public Integer getSecurePort() {
        return securePort;
    }

    public void setSecurePort(final Integer securePort) {
        this.securePort = securePort;
    }

    /**
     * Returns null while no version is set, which the field mapper treats as a missing VERSION.
     */
    public String getVersionString() {
        return version == null ? null : version.toString();
    }

    public void setVersion(final Version version) {
        this.version = version;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public VadpDTO.State getState() {
        return state;
    }

	/**
	 * The display name has no field of its own; it mirrors the hostname, so a later setHostname
	 * also changes it.
	 */
	public String getDisplayName() {
		return hostname;
	}

    /**
     * Must be non-null by the time the repository converts the request, because the conversion
     * reads the token's value.
     */
    public ApiToken getApiToken() {
        return apiToken;
    }

    public void setApiToken(final ApiToken token) {
        this.apiToken = token;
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
