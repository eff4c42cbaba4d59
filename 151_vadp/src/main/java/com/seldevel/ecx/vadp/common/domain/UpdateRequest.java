/*
 * Update payload mapped by Jackson: a host address, site and identity ids, a nested options
 * wrapper and the three parts of a public key. toConfiguration unwraps the options into a fresh
 * Configuration, hasConfiguration tells whether the wrapper was sent, and getPublicKey bundles the
 * key fields.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRequest {

	/**
	 * Input may name this field either hostAddress or ipAddr; output always writes hostAddress.
	 */
	@JsonAlias("ipAddr")
	private String hostAddress;
	private Long siteId;
	private Long identityId;
	private Options options;
	private String keyType;
	private String keyFingerprint;
	private String key;

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public Long getIdentityId() {
		return identityId;
	}

	public void setIdentityId(Long identityId) {
		this.identityId = identityId;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	/**
	 * This wrapper makes the JSON shape a nested options object holding an options list, as in
	 * {"options":{"options":[...]}}.
	 */
	public static final class Options {

		private List<Configuration.Option> options;

		public List<Configuration.Option> getOptions() {
			return options;
		}

		public void setOptions(List<Configuration.Option> options) {
			this.options = options;
		}

	}

	/**
	 * Only the wrapper is tested, so a wrapper whose list is null or empty still counts as having
	 * a configuration.
	 */
	@JsonIgnore
	public boolean hasConfiguration() {
		return getOptions() != null;
	}

	/**
	 * Each call builds a new Configuration; without the wrapper its options are set to null rather
	 * than to an empty list.
	 */
	public Configuration toConfiguration() {
		Configuration configuration = new Configuration();
		configuration.setOptions(getOptions() != null ? getOptions().getOptions() : null);
		return configuration;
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

	@JsonIgnore
	public PublicKey getPublicKey() {
		// Built on each call from the three key fields, exactly as in RegistrationRequest.
		return new PublicKey(getKeyType(), getKeyFingerprint(), getKey());
	}

}
