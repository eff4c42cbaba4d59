/*
 * Turns a host, URL or URI into a fresh RestClientBuilderImpl, so each caller configures its own
 * builder.
 */
package com.seldevel.ecx.restclient.impl;

import java.net.URI;

import org.springframework.stereotype.Component;

import com.seldevel.ecx.restclient.RestClientBuilder;
import com.seldevel.ecx.restclient.RestClientFactory;

/**
 * Seeds a {@link RestClientBuilderImpl} with the target server.
 */
@Component
public class RestClientFactoryImpl implements RestClientFactory {

	@Override
	public RestClientBuilder createRestClient(String host) {
		// A bare host gets no port and has SSL turned on.
		return new RestClientBuilderImpl(host, null, true);
	}

	@Override
	public RestClientBuilder createRestClientFromUrl(String url) {
		// URI.create throws IllegalArgumentException on a malformed string.
		return createRestClientFromUri(URI.create(url));
	}

	@Override
	public RestClientBuilder createRestClientFromUri(URI uri) {
		return new RestClientBuilderImpl(uri.getHost(), uri.getPort() < 0 ? null : uri.getPort(),
				"https".equalsIgnoreCase(uri.getScheme()));
	}
}
