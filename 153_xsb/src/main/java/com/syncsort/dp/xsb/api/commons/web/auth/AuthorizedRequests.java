/*
 * Parses HTTP Basic credentials; a header that is absent, of another scheme or malformed yields a
 * request with null credentials instead of an error.
 */
package com.syncsort.dp.xsb.api.commons.web.auth;

import com.syncsort.dp.xsb.commons.auth.Credentials;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/** Reads the credentials of a request from its "Authorization: Basic ..." header. */
public final class AuthorizedRequests {

	private static final String BASIC = "basic ";

	private AuthorizedRequests() {
	}

	public static AuthorizedRequest from(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		// The scheme is matched ignoring case, so "Basic" and "BASIC" both pass.
		if (header == null || !header.toLowerCase().startsWith(BASIC)) {
			return new AuthorizedRequest(null);
		}
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return new AuthorizedRequest(null);
		}
		int colon = decoded.indexOf(':');
		if (colon < 0) {
			return new AuthorizedRequest(null);
		}
		// The text is split at the first colon only, so "bob:a:b" gives user "bob" and password
		// "a:b".
		return new AuthorizedRequest(new Credentials(decoded.substring(0, colon), decoded.substring(colon + 1)));
	}
}
