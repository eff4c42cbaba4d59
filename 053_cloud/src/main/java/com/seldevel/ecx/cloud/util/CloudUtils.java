/*
 * Fetches a cloud storage gateway node, a cloud provider node or a cloud identity from an href,
 * using one authenticated GET made as a given user. Each public method logs in, puts the session
 * ID into the request headers, passes the href through HttpUtil.replaceHttpsWithHttp, parses it
 * with getUriFromUriString and maps the response body onto its type. A finally block deletes the
 * session whether or not the request throws. No state is kept between calls.
 */
package com.seldevel.ecx.cloud.util;

import com.seldevel.ecx.cloud.types.CloudProviderNode;
import com.seldevel.ecx.cloud.types.CloudProviderNode.CloudIdentity;
import com.seldevel.ecx.cloud.types.CloudProviderNode.CloudStorageGatwayNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class CloudUtils {

	/**
	 * Throws IllegalArgumentException, carrying the parse error as its cause, when href cannot be
	 * parsed as a URI.
	 */
	private URI getUriFromUriString(String href) {

		URI uri = null;
		try {
			uri = new URI(href);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Invalid href: " + href, e);
		}
		return uri;
	}

	public CloudStorageGatwayNode getCloudStorageGatewayNode(
			AuthService authService, String href, UserContext userId) {
		// Login happens before the try, so if it fails there is no session to delete and the
		// finally block is never entered.
		SessionIdentifier sessionId = authService.loginAsUser(userId);

		try {
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sessionId.getID());
			href = HttpUtil.replaceHttpsWithHttp(href);
			// An href that cannot be parsed throws IllegalArgumentException here, and the finally
			// block still deletes the session.
			URI uri = getUriFromUriString(href);
			ResponseEntity<CloudStorageGatwayNode> response = new CustomRestTemplate()
					.exchange(uri, HttpMethod.GET, request,
							CloudStorageGatwayNode.class);
			// The body is returned without checks, so callers get null when the response has none.
			CloudStorageGatwayNode node = response.getBody();
			return node;
		}finally{
			authService.deleteSession(sessionId);
		}

	}

	public CloudProviderNode getCloudProviderNode(AuthService authService,
			String href, UserContext userId) {
		SessionIdentifier sessionId = authService.loginAsUser(userId);

		try{
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sessionId.getID());
			href = HttpUtil.replaceHttpsWithHttp(href);
			URI uri = getUriFromUriString(href);
			ResponseEntity<CloudProviderNode> response = new CustomRestTemplate()
					.exchange(uri, HttpMethod.GET, request,
							CloudProviderNode.class);
			CloudProviderNode node = response.getBody();
			return node;
			}finally{
				authService.deleteSession(sessionId);
			}
	}

	public CloudIdentity getCloudIdentity(AuthService authService,
			String href, UserContext userId) {
		// Uses the same login, request and cleanup steps as the two methods above, with the body
		// mapped onto CloudIdentity.
		SessionIdentifier sessionId = authService.loginAsUser(userId);

		try {
		String identityHref =  href;
		HttpEntity<Object> identityrequest = HttpUtil
				.getHttpRequestWithHeaders(sessionId.getID());
		identityHref = HttpUtil.replaceHttpsWithHttp(identityHref);
		URI identityuri = getUriFromUriString(identityHref);
		ResponseEntity<CloudIdentity> identityresponse = new CustomRestTemplate()
				.exchange(identityuri, HttpMethod.GET, identityrequest,
						CloudIdentity.class);
		CloudIdentity identity = identityresponse.getBody();
		return identity;
		}finally{
			authService.deleteSession(sessionId);
		}
	}

}
