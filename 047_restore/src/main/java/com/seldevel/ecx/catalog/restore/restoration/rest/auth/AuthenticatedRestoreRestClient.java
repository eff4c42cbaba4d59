/*
 * Sends job and policy requests to the REST services, each on its own short-lived session. Every
 * public method logs in as the native admin user, builds a request carrying that session ID in its
 * headers, sends it through RestTemplate to a URL from EndpointUrlFactory, and deletes the session
 * in a finally block once login has returned. URI and XSB errors become
 * EndpointUrlSyntaxException, and every other exception becomes RestCallFailedException.
 */
package com.seldevel.ecx.catalog.restore.restoration.rest.auth;

import com.seldevel.ecx.catalog.restore.restoration.job.IdentifiableResource;
import com.seldevel.ecx.catalog.restore.restoration.rest.RestCallFailedException;
import com.seldevel.ecx.catalog.restore.restoration.rest.RestoreRestClient;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.domain.Job;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.policy.domain.Policy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component("authenticatedRestoreRestClient")
public class AuthenticatedRestoreRestClient implements RestoreRestClient {
	/**
	 * Injected dependencies; the constructor rejects null for each, so a missing bean fails at
	 * construction rather than on the first call.
	 */
	private final EndpointUrlFactory urlFactory;
	private final AuthService authService;
	private final RestTemplate template;
	
	@Autowired
	public AuthenticatedRestoreRestClient(EndpointUrlFactory urlFactory, AuthService authService, RestTemplate template) {
		this.urlFactory = Objects.requireNonNull(urlFactory);
		this.authService = Objects.requireNonNull(authService);
		this.template = Objects.requireNonNull(template);
	}
	
	@Override
	public ResponseEntity<Object> suspendAllJobs() {
		// Login sits outside the try block, so a failed login leaves no session for the finally
		// block to delete.
		SessionIdentifier sessionId = generateSessionId();
		try {
			// The response type is Object, so the hold reply body is passed back without being
			// mapped to a domain type.
			return post(urlFactory.holdAllJobs(), sessionedRequest(sessionId), Object.class);
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Body-less request carrying only the session headers; hold, delete and start calls use it.
	 */
	private HttpEntity<Object> sessionedRequest(SessionIdentifier sessionId) {
		return HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
	}
	
	@Override
	public ResponseEntity<IdentifiableResource> createPolicy(Policy policy) {
		SessionIdentifier sessionId = generateSessionId();
		try {
			return post(urlFactory.createPolicy(), sessionedRequest(policy, sessionId), IdentifiableResource.class);
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * The body is the Policy or Job being created, sent alongside the session headers.
	 */
	private <R> HttpEntity<R> sessionedRequest(R body, SessionIdentifier sessionId) {
		return HttpUtil.getHttpRequestWithHeaders(body, sessionId.getID());
	}
	
	/** Invokes POST and handles known exceptions. */
	private <B, R> ResponseEntity<R> post(String endpoint, HttpEntity<B> request, Class<R> responseType) {
		// The narrower catch must come before the catch of Exception, or the code does not
		// compile; the broad catch wraps any other failure of the exchange, keeping the endpoint
		// in the message.
		try {
			return template.exchange(toUri(endpoint), HttpMethod.POST, request, responseType);
		} catch (XSBException | URISyntaxException e) {
			throw new EndpointUrlSyntaxException("Failed to convery URL to URI (URL: " + endpoint + ").", e);
		} catch (Exception e) {
			throw new RestCallFailedException("REST call to " + endpoint + " (method: POST) failed.", e);
		}
	}
	
	private SessionIdentifier generateSessionId() {
		return authService.loginAsNativeAdminUser();
	}
	
	/**
	 * Passes the endpoint through HttpUtil.replaceHttpsWithHttp before parsing it; a malformed
	 * result throws URISyntaxException, which post and delete turn into
	 * EndpointUrlSyntaxException.
	 */
	static URI toUri(String endpoint) throws URISyntaxException {
		String uriString = HttpUtil.replaceHttpsWithHttp(endpoint);
		return new URI(uriString);
	}
	
	@Override
	public ResponseEntity<Object> deletePolicy(String policyId) {
		SessionIdentifier sessionId = generateSessionId();
		try {
			return delete(urlFactory.deletePolicy(policyId), sessionedRequest(sessionId));
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	/**
	 * Mirrors post with DELETE; the response type is always Object, because callers of the delete
	 * operations get no typed body.
	 */
	private ResponseEntity<Object> delete(String endpoint, HttpEntity<Object> request) {
		try {
			return template.exchange(toUri(endpoint), HttpMethod.DELETE, request, Object.class);
		} catch (XSBException | URISyntaxException e) {
			throw new EndpointUrlSyntaxException("Failed to convery URL to URI (URL: " + endpoint + ").", e);
		} catch (Exception e) {
			throw new RestCallFailedException("REST call to " + endpoint + " (method: DELETE) failed.", e);
		}
	}
	
	@Override
	public ResponseEntity<IdentifiableResource> createJob(Job job) {
		SessionIdentifier sessionId = generateSessionId();
		try {
			return post(urlFactory.createJob(), sessionedRequest(job, sessionId), IdentifiableResource.class);
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	@Override
	public ResponseEntity<Object> deleteJob(String jobId) {
		SessionIdentifier sessionId = generateSessionId();
		try {
			return delete(urlFactory.deleteJob(jobId), sessionedRequest(sessionId));
		} finally {
			authService.deleteSession(sessionId);
		}
	}
	
	@Override
	public ResponseEntity<IdentifiableResource> startJob(String jobId) {
		SessionIdentifier sessionId = generateSessionId();
		try {
			// Starting a job sends no body, yet the reply is read as an IdentifiableResource.
			return post(urlFactory.startJob(jobId), sessionedRequest(sessionId), IdentifiableResource.class);
		} finally {
			authService.deleteSession(sessionId);
		}
	}
}
