/*
 * Fetches a JSON response, optionally rewrites it, and writes it pretty-printed to a stream.
 * downloadTo opens an EndpointConnection with the stored session and language and decodes the body
 * into a JsonNode. It then runs each processor over that node in list order, serialises the node
 * and writes the bytes. The Builder reads session and language from a Context and collects the
 * processors.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.client.EndpointConnection;
import com.seldevel.ecx.log.collect.step.collector.http.client.FailedToPersistResponseException;
import com.seldevel.ecx.log.collect.step.collector.http.json.JsonProcessor;
import com.seldevel.ecx.log.collect.step.collector.http.json.RemoveLinksProcessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

public class JsonClient implements Client {

	/**
	 * A single shared static mapper, used here only for serialising.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	private final RestTemplate template;
	private final String sessionId;
	private final String language;
	private final List<JsonProcessor> processors;

	public JsonClient(RestTemplate template, String sessionId, String language, List<JsonProcessor> processors) {
		this.template = template;
		this.sessionId = sessionId;
		this.language = language;
		this.processors = processors;
	}

	@Override
	public void downloadTo(Endpoint endpoint, OutputStream os) {
		// Prepare connection.
		EndpointConnection connection = new EndpointConnection(template, endpoint, sessionId, language);

		// Retrieve response JSON.
		JsonNode json = connection.getResponseBody(JsonNode.class);

		// Post-process.
		postProcess(processors, json);

		// Re-serialise to output stream.
		persist(os, format(json));
	}

	/**
	 * A null list skips post-processing. Processors return nothing, so any change they make must
	 * be made to the node itself.
	 */
	private static void postProcess(List<JsonProcessor> processors, JsonNode json) {
		if (processors != null) {
			processors.forEach(processor -> processor.process(json));
		}
	}

	/**
	 * The default pretty printer puts fields on indented lines; serialisation errors become
	 * FailedToPersistResponseException.
	 */
	private static String format(JsonNode json) {
		try {
			return mapper.writerWithDefaultPrettyPrinter()
									   .writeValueAsString(json);
		} catch (JsonProcessingException e) {
			throw new FailedToPersistResponseException("Failed to format response.", e);
		}
	}

	private void persist(OutputStream os, String json) {
		try {
			// An IOException from the destination stream is rethrown as
			// FailedToPersistResponseException.
			os.write(json.getBytes());
		} catch (IOException e) {
			throw new FailedToPersistResponseException("Failed to write response to destination output stream.", e);
		}
	}

	/**
	 * Each removeLinksPostProcessor call appends one processor, so calling it twice adds two, run
	 * in call order.
	 */
	public static class Builder {

		private final RestTemplate template;
		private final Context context;
		private final List<JsonProcessor> processors = new ArrayList<>();

		private Builder(RestTemplate template, Context context) {
			this.template = template;
			this.context = context;
		}

		public static Builder from(RestTemplate template, Context context) {
			return new Builder(template, context);
		}

		public Builder removeLinksPostProcessor() {
			processors.add(new RemoveLinksProcessor());
			return this;
		}

		public JsonClient build() {
			// Session ID and language are read from the context once, at build time, not on each
			// download; the builder's processor list is passed on as it is.
			return new JsonClient(template, context.getSessionId(), context.getLanguage(), processors);
		}

	}
}
