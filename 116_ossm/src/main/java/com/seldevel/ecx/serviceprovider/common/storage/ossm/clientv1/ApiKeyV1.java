package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ApiKey;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The API key a registration gives: the key, its secret and the identifier it was registered under.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiKeyV1 implements ApiKey {

	@JsonProperty("identifier")
	private String uniqueId;

	@JsonProperty("api_key")
	private String apiKey;

	@JsonProperty("api_secret")
	private String apiSecret;

	@Override
	public String verify() {
		return null;
	}

	@Override
	public String getUniqueId() {
		return uniqueId;
	}

	@Override
	public String getApiKey() {
		return apiKey;
	}

	@Override
	public String getApiSecret() {
		return apiSecret;
	}
}
