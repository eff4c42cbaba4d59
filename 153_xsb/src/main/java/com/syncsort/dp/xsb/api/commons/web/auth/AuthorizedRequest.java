package com.syncsort.dp.xsb.api.commons.web.auth;

import com.syncsort.dp.xsb.commons.auth.Credentials;

/** A request that carries user credentials (HTTP Basic authorization). */
public class AuthorizedRequest {

	private final Credentials credentials;

	public AuthorizedRequest(Credentials credentials) {
		this.credentials = credentials;
	}

	/** The credentials, or null when the request carries none. */
	public Credentials getCredentials() {
		return credentials;
	}
}
