/*
 * Pairs a parsed request URI with an HTTP method, giving callers a ready target for RestTemplate
 * exchanges. A URL string is parsed once, at construction, so a malformed string fails immediately
 * rather than when the request is made.
 */
package com.seldevel.ecx.log.collect.step.collector.http.client;

import com.seldevel.ecx.log.collect.step.collector.http.CouldNotCreateEndpointException;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpMethod;

public class Endpoint {

	private final URI url;
	private final HttpMethod method;

	public Endpoint(String url, HttpMethod method) {
		this.url = toUri(url);
		this.method = method;
	}

	/**
	 * A URISyntaxException is rethrown as CouldNotCreateEndpointException, with the rejected
	 * string in the message.
	 */
	private URI toUri(String url) {
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			throw new CouldNotCreateEndpointException("URL is invalid: " + url, e);
		}
	}

	private Endpoint(URI url, HttpMethod method) {
		this.url = url;
		this.method = method;
	}

	public static Endpoint get(String url) {
		return new Endpoint(url, HttpMethod.GET);
	}

	public static Endpoint get(URI url) {
		return new Endpoint(url, HttpMethod.GET);
	}

	public URI getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

}
