/*
 * Fetches one endpoint's response as a JSON tree, lets each configured processor edit that tree in
 * place, then pretty-prints it and writes it to a destination file. downloadTo runs these steps in
 * a fixed order: it opens a connection from the template, endpoint, session id and language, reads
 * the body as a JsonNode, applies the processors in list order, formats the tree and persists the
 * text. Formatting and writing failures are rethrown as FailedToPersistResponseException, and
 * write errors include the destination's absolute path.
 */
package com.seldevel.ecx.log.collect.step.collector.http.json;

import com.seldevel.ecx.log.collect.step.collector.http.HttpClient;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.client.EndpointConnection;
import com.seldevel.ecx.log.collect.step.collector.http.client.FailedToPersistResponseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.springframework.web.client.RestTemplate;

/*
 * Hit URLs, download JSON responses and store them into a file.
 */
class JsonHttpClient implements HttpClient {
	
	/**
	 * One mapper is shared by all instances and is used here only to serialize trees to text.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	private final RestTemplate template;
	private final String sessionId;
	private final String language;
	
	/**
	 * May be null, in which case postProcess skips processing; otherwise the list order is the
	 * order the edits are applied.
	 */
	private final List<JsonProcessor> processors;
	
	public JsonHttpClient(RestTemplate template, String sessionId, String language, List<JsonProcessor> processors) {
		this.template = template;
		this.sessionId = sessionId;
		this.language = language;
		this.processors = processors;
	}
	
	@Override
	public void downloadTo(Endpoint endpoint, File destination) {
		EndpointConnection connection = new EndpointConnection(template, endpoint, sessionId, language);
		JsonNode json = connection.getResponseBody(JsonNode.class);
		
		// Processors mutate the same tree that format serializes next, so they must run first or
		// the file would hold the unedited body.
		postProcess(processors, json);
		
		persist(destination, format(json));
	}
	
	private static void postProcess(List<JsonProcessor> processors, JsonNode json) {
		// A null list and an empty list both leave the tree unchanged.
		if (processors != null) {
			processors.forEach(processor -> processor.process(json));
		}
	}
	
	private static String format(JsonNode json) {
		try {
			return mapper.writerWithDefaultPrettyPrinter()
					.writeValueAsString(json);
		}
		catch (JsonProcessingException e) {
			throw new FailedToPersistResponseException("Failed to format response.", e);
		}
	}
	
	private void persist(File destination, String json) {
		// FileOutputStream creates or truncates the file, and try-with-resources closes it even
		// when the write throws.
		try (FileOutputStream os = new FileOutputStream(destination)) {
			os.write(json.getBytes());
		} 
		catch (FileNotFoundException e) {
			throw new FailedToPersistResponseException("Destination file cannot be found: " + destination.getAbsolutePath(), e);
		} 
		catch (IOException e) {
			throw new FailedToPersistResponseException("Failed to write response to destination: " + destination.getAbsolutePath(), e);
		}
	}
	
}
