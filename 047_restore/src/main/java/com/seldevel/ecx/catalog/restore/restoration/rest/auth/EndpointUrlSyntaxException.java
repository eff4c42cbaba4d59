/*
 * RestCallFailedException subtype raised when an endpoint URL cannot become a URI, so any catch of
 * RestCallFailedException also catches it.
 */
package com.seldevel.ecx.catalog.restore.restoration.rest.auth;

import com.seldevel.ecx.catalog.restore.restoration.rest.RestCallFailedException;

public class EndpointUrlSyntaxException extends RestCallFailedException {
	private static final long serialVersionUID = 1L;

	public EndpointUrlSyntaxException() {
	}

	public EndpointUrlSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

	public EndpointUrlSyntaxException(String message) {
		super(message);
	}
}
