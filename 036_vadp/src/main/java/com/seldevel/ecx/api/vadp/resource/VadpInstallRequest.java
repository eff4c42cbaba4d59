/*
 * Jackson-bound request body with a single identityId. Unknown JSON properties are ignored on
 * input, and a null id is omitted on output.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/*
 * Request model for installing a VADP proxy with a given identity.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class VadpInstallRequest {

	/**
	 * A boxed Long means an absent identityId stays null instead of becoming 0.
	 */
	@JsonProperty(value = "identityId")
	private Long identityId;

	public VadpInstallRequest() {
	}

	public VadpInstallRequest(Long identityId) {
		this.identityId = identityId;
	}

	public Long getIdentityId() {
		return identityId;
	}

	public void setIdentityId(Long identityId) {
		this.identityId = identityId;
	}

}
