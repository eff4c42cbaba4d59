/*
 * Turns Spring REST client errors from plugin calls into this module's exceptions, returning
 * rather than throwing them so the caller decides how to throw. Client errors map by status;
 * server errors become a PluginErrorException only when a 500 response carries a JSON body that
 * parses as a PluginError, and otherwise an UnknownPluginErrorException holding the raw body.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.provider.service.AuthenticationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginError;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.EntityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginErrorException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.UnknownPluginErrorException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Handler to convert certain errors to specific exceptions
 */
public class PluginErrorHandler {

	public RuntimeException handle(HttpClientErrorException e, HttpMethod method, String url) {
		// 404, 405 and 401 get dedicated exceptions; every other client status is kept in a
		// ClientCallFailedException.
		switch (e.getStatusCode()) {
		case NOT_FOUND:
			return new EntityNotFoundException();
		case METHOD_NOT_ALLOWED:
			// The message names the HTTP method and the URL that were refused.
			return new UnsupportedOperationException(method.toString() + " on " + url + " not supported");
		case UNAUTHORIZED:
			return new AuthenticationFailedException();
		default:
			return new ClientCallFailedException(e.getStatusCode());
		}
	}

	public RuntimeException handle(HttpServerErrorException error, HttpMethod method, String url) {
		// Try to parse as PluginError
		if (is500(error) && hasBody(error) && hasJsonRequestBodyType(error)) {
			// Plugin error
			try {
				// Try to parse the Error DTO
				PluginError errorBody = toErrorBody(error);
				// The plugin's id, message and stacktrace are passed on unchanged.
				return toPluginErrorException(errorBody);
			} catch (IOException e) {
				// Failed to create a DTO -> treat as non-plugin-like error
				return new UnknownPluginErrorException(error.getResponseBodyAsString(), e);
			}
		} else {
			// TODO: Wrap with PluginException or such
			return new UnknownPluginErrorException(error.getResponseBodyAsString());
		}
	}

	private static PluginError toErrorBody(HttpStatusCodeException error)
			throws IOException, JsonParseException, JsonMappingException {
		// A new ObjectMapper with default settings is made per call, so unknown JSON fields fail
		// parsing and fall to the IOException branch.
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(error.getResponseBodyAsString(), PluginError.class);
	}

	private static boolean is500(HttpServerErrorException e) {
		return e.getStatusCode().equals(HttpStatus.INTERNAL_SERVER_ERROR);
	}

	private static boolean hasBody(HttpServerErrorException e) {
		String body = e.getResponseBodyAsString();
		// An empty body string counts as no body.
		return !body.isEmpty();
	}

	private static boolean hasJsonRequestBodyType(HttpServerErrorException e) {
		HttpHeaders headers = e.getResponseHeaders();
		// MediaType.equals also compares parameters, so a Content-Type of application/json with a
		// charset parameter does not qualify; missing headers also fail.
		return headers != null && MediaType.APPLICATION_JSON.equals(headers.getContentType());
	}

	private static PluginErrorException toPluginErrorException(PluginError body) {
		String id = body.getId();
		String message = body.getMessage();
		String stacktrace = body.getStacktrace();
		return new PluginErrorException(id, message, stacktrace);
	}

}
