/*
 * Holds an SSH key, its fingerprint and its key type as a JSON payload, and Jackson leaves out any
 * field that is null.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class StorageSshKeyResource  {

	private String key;
	private String keyFingerprint;
	private String keyType;

	/**
	 * All three values are set at construction and can be changed later through the setters.
	 * Passing null for any of them drops that field from the JSON.
	 */
	public StorageSshKeyResource(String key, String keyFingerprint, String keyType) {
		this.key = key;
		this.keyFingerprint = keyFingerprint;
		this.keyType = keyType;
	}


	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyFingerprint() {
		return keyFingerprint;
	}

	public void setKeyFingerprint(String keyFingerprint) {
		this.keyFingerprint = keyFingerprint;
	}


	public String getKeyType() {
		return keyType;
	}


	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

}
