/*
 * Wraps a Spring RestOperations to send GET and PUT exchanges to a remote host. Each request
 * carries the request's API token, when one is present, under a header name read from the client
 * configuration. The typed GET and the PUT also set an Accept header of application/json. The GET
 * that returns a String sets no Accept header. Exceptions thrown by the exchange are not caught
 * here, so they reach the caller.
 */
package com.seldevel.ecx.vadp.remote.client.rest;

import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.remote.client.ClientRequest;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestOperations;

public class RestClient {

	private final EnvironmentConfiguration.ClientEnvironmentConfiguration config;
	private final RestOperations restOperations;

	public RestClient(EnvironmentConfiguration.ClientEnvironmentConfiguration config, RestOperations operations) {
		this.config = Objects.requireNonNull(config);
		this.restOperations = Objects.requireNonNull(operations);
	}
	
	/**
	 * Typed GET: headers() builds an entity with a JSON Accept header and the token, and
	 * RestOperations converts the body into responseType.
	 */
	public <T> ResponseEntity<T> get(String url, ClientRequest request, Class<T> responseType) {
		return restOperations.exchange(url, HttpMethod.GET, headers(request), responseType);
	}

	private HttpEntity<?> headers(ClientRequest request) {
		HttpHeaders headers = generateTokenHeaders(request);
		HttpEntity<?> entity = new HttpEntity<>(headers);
		return entity;
	}

	private HttpHeaders generateTokenHeaders(ClientRequest request) {
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		// With no token, no authentication header is added at all, and only Accept is sent.
		request.getApiToken().ifPresent(token -> headers.set(config.getApiTokenHeaderKey(), token.getValue()));
		return headers;
	}

	/**
	 * Returns the raw body as a String; unlike the typed GET, it builds its headers without an
	 * Accept header.
	 */
	public ResponseEntity<String> get(String url, ClientRequest request) {
		return restOperations.exchange(url, HttpMethod.GET, nonJsonHeaders(request), String.class);
	}

	private HttpEntity<?> nonJsonHeaders(ClientRequest request) {
		HttpHeaders headers = new HttpHeaders();
		request.getApiToken().ifPresent(token -> headers.set(config.getApiTokenHeaderKey(), token.getValue()));
		HttpEntity<?> entity = new HttpEntity<>(headers);
		return entity;
	}

	/**
	 * Uses the same JSON Accept and token headers as the typed GET, and RestOperations serializes
	 * body into the request.
	 */
	public <B, R> ResponseEntity<R> put(String url, B body, Class<R> responseType, ClientRequest request) {
		return restOperations.exchange(url, HttpMethod.PUT, new HttpEntity<>(body, generateTokenHeaders(request)), responseType);
	}
}
