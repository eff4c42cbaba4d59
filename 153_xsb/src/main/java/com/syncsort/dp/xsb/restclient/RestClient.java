/*
 * Sends JSON REST calls through a CustomRestTemplate and maps their failures to the server's
 * exceptions. Every public call ends in exchange, which sets the JSON headers plus the session
 * header when a session id is given. Path-based calls get their URL from toUrl and getBaseUrl,
 * while href-based calls use the URL unchanged. The URL settings are instance fields, so a setter
 * changes every later call on this client.
 */
package com.syncsort.dp.xsb.restclient;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;

/**
 * Calls a REST API of the server (by default at {@code http://localhost:8082}) with a session id.
 * Paths are relative to root URL + entry point; hrefs are full URLs. A 404 answer becomes
 * {@link RestClientResourceNotFoundException}, other failures {@link XSBCommunicationException}.
 */
public class RestClient {

	public static final String SESSION_HEADER = "X-Endeavour-Sessionid";

	private String rootUrl = "http://localhost:8082";
	private String entryPoint = "";
	/**
	 * When set through setUrls, it replaces entryPoint in getBaseUrl.
	 */
	private Class<?> controllerClass;
	private final RestTemplate restTemplate = new CustomRestTemplate();

	public RestClient() {
	}

	/**
	 * The server-side clients (085, 106, 151) pass {@code false}; what the flag switched is not
	 * known from the code, so it is taken and not read.
	 */
	public RestClient(boolean flag) {
	}

	public String getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	public String getEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(String entryPoint) {
		this.entryPoint = entryPoint;
	}

	/**
	 * Takes the entry point from the controller's mapping, under the base path of the API part
	 * serving the current request.
	 */
	public void setUrls(Class<?> controllerClass) {
		this.controllerClass = controllerClass;
	}

	public <T> T getRemote(String path, Class<T> clazz, String sessionId) {
		return exchange(HttpMethod.GET, null, toUrl(path), sessionId, clazz);
	}

	public <T> T getRemoteWithHref(String href, Class<T> clazz, String sessionId) {
		return exchange(HttpMethod.GET, null, href, sessionId, clazz);
	}

	public <T> T postRemote(Object body, String path, String sessionId, Class<T> clazz) {
		return exchange(HttpMethod.POST, body, toUrl(path), sessionId, clazz);
	}

	public <T> T postRemoteWithHref(Object body, String href, String sessionId, Class<T> clazz) {
		return exchange(HttpMethod.POST, body, href, sessionId, clazz);
	}

	/**
	 * An absolute http or https URL passes through toUrl unchanged, so both a path and a full href
	 * work here.
	 */
	public <T> T putRemote(Object body, String pathOrHref, String sessionId, Class<T> clazz) {
		return exchange(HttpMethod.PUT, body, toUrl(pathOrHref), sessionId, clazz);
	}

	public void deleteRemoteWithHref(String href, String sessionId) {
		// The answer body is read as text and discarded.
		exchange(HttpMethod.DELETE, null, href, sessionId, String.class);
	}

	public JsonNode createRemote(Object body, String path, String sessionId) {
		return postRemote(body, path, sessionId, JsonNode.class);
	}

	protected String getBaseUrl() {
		String base = entryPoint == null ? "" : entryPoint;
		if (controllerClass != null) {
			RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
			String servletPath = "";
			if (attributes instanceof ServletRequestAttributes) {
				HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
				servletPath = request.getContextPath() + request.getServletPath();
			}
			// Only the first mapping value is used; a controller without one contributes nothing.
			RequestMapping mapping = AnnotatedElementUtils.findMergedAnnotation(controllerClass, RequestMapping.class);
			String classPath = mapping != null && mapping.value().length > 0 ? mapping.value()[0] : "";
			if (!classPath.isEmpty() && !classPath.startsWith("/")) {
				classPath = "/" + classPath;
			}
			base = servletPath + classPath;
		}
		return rootUrl + base;
	}

	private String toUrl(String pathOrHref) {
		if (pathOrHref != null && (pathOrHref.startsWith("http://") || pathOrHref.startsWith("https://"))) {
			return pathOrHref;
		}
		return getBaseUrl() + (pathOrHref == null ? "" : pathOrHref);
	}

	private <T> T exchange(HttpMethod method, Object body, String url, String sessionId, Class<T> clazz) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE);
		if (sessionId != null) {
			headers.set(SESSION_HEADER, sessionId);
		}
		try {
			return restTemplate.exchange(url, method, new HttpEntity<>(body, headers), clazz).getBody();
		} catch (HttpClientErrorException.NotFound e) {
			throw new RestClientResourceNotFoundException("Resource not found: " + url, e);
		} catch (RestClientException e) {
			// Other HTTP errors, time-outs and I/O failures end here, with the method and URL in
			// the message.
			throw new XSBCommunicationException("REST call " + method + " " + url + " failed: " + e.getMessage(), e);
		}
	}
}
