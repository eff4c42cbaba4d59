/*
 * Request body mapped by Jackson that carries a host address and an optional identity id. Null
 * fields are left out when writing, and unknown properties are ignored when reading.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallationRequest {

	private String hostAddress;

	private Long identityId;

	/**
	 * The no-argument constructor lets Jackson build an empty instance and then fill it through
	 * the setters.
	 */
	public InstallationRequest() {
	}

	public InstallationRequest(String hostAddress, Long identityId) {
		this.hostAddress = hostAddress;
		this.identityId = identityId;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	/**
	 * Callers get the nullable id wrapped in an Optional, so an absent id comes back as
	 * Optional.empty() rather than null.
	 */
	public Optional<Long> getIdentityId() {
		return Optional.ofNullable(identityId);
	}

	@JsonProperty("identityId")
	public Long getIdentityIdAsPrimitive() {	// Serialized as identityId in place of the Optional getter
		return identityId;
	}

	public void setIdentityId(Long identityId) {
		this.identityId = identityId;
	}
}
