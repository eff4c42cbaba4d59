/*
 * Fetches one resource by HTTP GET and returns the decoded body: an instance, an availability
 * group or an app server. Each public method builds the request entity from the session id through
 * HttpUtil and passes the URI string through HttpUtil.replaceHttpsWithHttp. It then parses the
 * string with getUriFromUriString and sends the request on a new CustomRestTemplate. The three
 * methods differ only in the type the body is decoded into.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.resource.InstanceResource;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance; the class has no fields, so
 * instances share nothing.
 */
@Component
@Scope("prototype")
public class RestApiUtils {

	public InstanceResource getInstance(String uriString, String sessionId) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		uriString = HttpUtil.replaceHttpsWithHttp(uriString);
		final URI uri = getUriFromUriString(uriString);
		ResponseEntity<InstanceResource> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
				InstanceResource.class);
		// The body is returned as is, so callers must handle null when the response carries none.
		final InstanceResource appServer = response.getBody();
		return appServer;
	}
	
	public DatabaseGroupInfo getAvailabilityGroup(String uriString, String sessionId) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		uriString = HttpUtil.replaceHttpsWithHttp(uriString);
		final URI uri = getUriFromUriString(uriString);
		ResponseEntity<DatabaseGroupInfo> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
				DatabaseGroupInfo.class);
		final DatabaseGroupInfo appServer = response.getBody();
		return appServer;
	}

	public AppServer getAppServer(String uriString, String sessionId) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId);
		uriString = HttpUtil.replaceHttpsWithHttp(uriString);
		final URI uri = getUriFromUriString(uriString);
		ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request,
				AppServer.class);
		final AppServer appServer = response.getBody();
		return appServer;
	}

	/**
	 * Wraps the checked URISyntaxException in the unchecked URLCreationFailedException, keeping
	 * the cause, so callers need no throws clause; a null string instead makes the URI constructor
	 * throw NullPointerException.
	 */
	private URI getUriFromUriString(String uriString) {
		URI uri = null;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		}
		return uri;
	}
}
