/*
 * Jackson binding that keeps only the username from a credential JSON object, ignoring every other
 * field.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityCredential {
	
	@JsonProperty
	private String username;
	
	public String getUsername() {
		return this.username;
	}
}
