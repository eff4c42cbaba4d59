/*
 * Jackson binding for one partner as the device returns it, handed to callers as a Partner.
 * Snake_case JSON names map onto the fields and unknown fields are ignored. The Partner getters
 * expose the values under their own names, with remoteAddr read as getRemoteAddress and apiSecret
 * as getApiSecretKey.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Partner;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerV1 implements Partner {

	/**
	 * Each field binds to the JSON name in its annotation, e.g. remote_addr fills remoteAddr and
	 * time_created fills timeCreated.
	 */
	@JsonProperty("id")
	Long id;

	@JsonProperty("partner_type")
	String partnerType;

	@JsonProperty("remote_addr")
	String remoteAddr;

	@JsonProperty("remote_port")
	Integer remotePort;

	@JsonProperty("time_created")
	String timeCreated;

	@JsonProperty("time_updated")
	String timeUpdated;

	/**
	 * api_key and api_secret are filled from the response when present, so one instance can carry
	 * the partner's credential pair.
	 */
	@JsonProperty("api_key")
	String apiKey;

	@JsonProperty("api_secret")
	String apiSecret;

	public void setId(Long id) {
		this.id = id;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void setRemotePort(Integer remotePort) {
		this.remotePort = remotePort;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiSecret() {
		return apiSecret;
	}

	public void setApiSecret(String apiSecret) {
		this.apiSecret = apiSecret;
	}

	@Override
	public String verify() {
		return null;
	}

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public String getPartnerType() {
		return this.partnerType;
	}

	/**
	 * Exposes remoteAddr, the same value getRemoteAddr returns.
	 */
	@Override
	public String getRemoteAddress() {
		return this.remoteAddr;
	}

	@Override
	public Integer getRemotePort() {
		return this.remotePort;
	}

	@Override
	public String getTimeCreated() {
		return this.timeCreated;
	}

	@Override
	public String getTimeUpdated() {
		return this.timeUpdated;
	}

	@Override
	public String getApiKey() {
		return this.apiKey;
	}

	@Override
	public String getApiSecretKey() {
		return this.apiSecret;
	}
}
