/*
 * Performs one HTTP exchange against an Endpoint and returns the decoded body. The constructor
 * checks its inputs. getResponseBody then builds the session header and the optional language
 * header, calls RestTemplate, and turns every failure into FailedToRetrieveResponseException.
 */
package com.seldevel.ecx.log.collect.step.collector.http.client;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class EndpointConnection {

	private static final String LANGUAGE_HEADER_KEY = "x-endeavour-locale";
	private static final String SESSION_HEADER_KEY = "x-endeavour-sessionid";

	private final RestTemplate template;
	private final Endpoint endpoint;
	private final String sessionId;
	private final String language;

	public EndpointConnection(RestTemplate template, Endpoint endpoint, String sessionId, String language) {
		this.template = Objects.requireNonNull(template);
		this.endpoint = Objects.requireNonNull(endpoint);
		// The session ID is rejected when null, or when blank such as "  ".
		this.sessionId = requirePopulated(Objects.requireNonNull(sessionId), "session ID");
		// A null language passes, because isNotPopulated only flags non-null blank strings; a null
		// value just leaves its header out.
		this.language = requirePopulated(language, "language");
	}

	private static String requirePopulated(String value, String valueName) {
		if (isNotPopulated(value)) {
			throw new IllegalArgumentException(valueName + " must be populated (cannot be empty or blank)");
		}

		return value;
	}

	/**
	 * Returns true only for a non-null string that is empty after trimming; null returns false.
	 */
	private static boolean isNotPopulated(String value) {
		return value != null && value.trim().isEmpty();
	}

	public <T> T getResponseBody(Class<T> responseBodyType) {
		try {
			// Add headers.
			MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
			headers.put(SESSION_HEADER_KEY, Arrays.asList(sessionId));
			setOptionalHeader(headers, LANGUAGE_HEADER_KEY, language);

			// Build request.
			HttpEntity<?> request = new HttpEntity<>(headers);

			// Make the request.
			ResponseEntity<T> response = template.exchange(endpoint.getUrl(), endpoint.getMethod(), request,
					responseBodyType);

			// Validate response.
			if (!response.getStatusCode().is2xxSuccessful()) {
				// Non-2xx statuses that RestTemplate returns without throwing, such as 3xx, become
				// an error that carries the status code.
				throw new FailedToRetrieveResponseException("Failed to download response from: " + endpoint.getUrl()
						+ " (response code: " + response.getStatusCodeValue() + ")");
			}

			// OK.
			return response.getBody();
		} catch (FailedToRetrieveResponseException e) {
			// Pass through.
			throw e;
		} catch (Exception e) {
			// Re-wrap.
			throw new FailedToRetrieveResponseException("Failed to download response from: " + endpoint.getUrl(), e);
		}
	}

	/**
	 * Adds the header with a single-element value list, and only when the value is non-null.
	 */
	private void setOptionalHeader(MultiValueMap<String, String> headers, String key, String value) {
		Optional.ofNullable(value).ifPresent(val -> {
			headers.put(key, Arrays.asList(val));
		});
	}

}
