package com.syncsort.dp.xsb.restclient.service;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;

/**
 * A {@link RestClient} whose calls run in a session of the native admin, opened for the call
 * and closed after it.
 */
public class RestAdminClient extends RestClient {

	private final AuthService authService;

	public RestAdminClient(AuthService authService) {
		this.authService = authService;
	}

	public <T> T postRemote(Object body, String path, Class<T> clazz) {
		SessionIdentifier session = authService.loginAsNativeAdminUser();
		try {
			return postRemote(body, path, session.getID(), clazz);
		} finally {
			authService.deleteSession(session);
		}
	}
}
