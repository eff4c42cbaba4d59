/*
 * Immutable holder of a registration key, API key, API secret and type, each set once at
 * construction and never checked, so any of them may be null.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public class StorageApiKey {

	private final String registrationKey;

	private final String apiKey;

	private final String apiSecret;

	private final String type;

	public StorageApiKey(final String registrationKey, final String apiKey, final String apiSecret, final String type) {
		this.registrationKey = registrationKey;
		this.apiKey = apiKey;
		this.apiSecret = apiSecret;
		this.type = type;
	}

	public String getRegistrationKey() {
		return registrationKey;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApiSecret() {
		return apiSecret;
	}

	public String getType() { return type; }
}
