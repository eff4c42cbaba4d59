/*
 * Registration payload mapped by Jackson: an address, an identity id held as text, a site id and
 * the three parts of a public key. Derived getters carry @JsonIgnore so they are not written as
 * extra JSON properties, and getPublicKey bundles the key fields into one object.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationRequest {

	private String ipAddr;
	/**
	 * Kept as the text received; getIdentityIdAsLong parses it only when asked.
	 */
	private String identityId;
	private Long siteId;
	private String keyType;
	private String keyFingerprint;
	private String key;

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getIdentityId() {
		return identityId;
	}

	@JsonIgnore
	public Long getIdentityIdAsLong() {
		// "42" gives 42L, while non-numeric text such as "12a" makes Long.valueOf throw
		// NumberFormatException.
		return identityId == null ? null : Long.valueOf(identityId);
	}

	public void setIdentityId(String identityId) {
		this.identityId = identityId;
	}

	public boolean hasIdentityId() {
		return this.identityId != null;
	}

	/**
	 * Always false, and getInstanceId always returns null, so this request never reports an
	 * instance id.
	 */
	@JsonIgnore
	public boolean hasInstanceId() {
		return false;
	}

	@JsonIgnore
	public String getInstanceId() {
		return null;
	}

	@JsonIgnore
	public String getIpAddress() {
		return getIpAddr();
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

	/**
	 * A new PublicKey is built on each call from the current fields, any of which may be null.
	 */
	@JsonIgnore
	public PublicKey getPublicKey() {
		return new PublicKey(getKeyType(), getKeyFingerprint(), getKey());
	}

}
