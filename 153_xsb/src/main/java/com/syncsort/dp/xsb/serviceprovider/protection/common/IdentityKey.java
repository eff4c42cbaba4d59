package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An access key of the identity store (/api/identity/key/{id}): its id, name, access key and secret. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityKey {

	private String id;
	private String name;
	private String access;
	private String secret;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
