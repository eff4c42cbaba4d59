/*
 * JSON-mapped access key holding its id and access value; secret is not a JSON property and is
 * filled in afterwards through setSecret.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityKey {
	@JsonProperty
	private String	id;
	@JsonProperty
	private String	access;
	private String	secret;
	

	public String getId() {
		return id;
	}

	public String getAccess() {
		return access;
	}

	public String getSecret() {
		return secret;
	}
	
	public void setSecret(String secret) {
		this.secret = secret;
	}
}
