/*
 * Collector step that downloads one endpoint's JSON into a fixed destination file. Each collect
 * call builds a JsonHttpClient from the context's session id and language plus a fresh processor
 * list, then hands it with the endpoint and destination to HttpDownloader, whose result is
 * returned unchanged.
 */
package com.seldevel.ecx.log.collect.step.collector.http.json;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.http.CouldNotCreateEndpointException;
import com.seldevel.ecx.log.collect.step.collector.http.HttpClient;
import com.seldevel.ecx.log.collect.step.collector.http.HttpDownloader;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

public class JsonHttpCollector<C extends Context> implements Collector<C> {
	
	private final StepMetadata metadata;
	private final RestTemplate template;
	private final Endpoint endpoint;
	private final File destination;
	
	public JsonHttpCollector(StepMetadata metadata, RestTemplate template, Endpoint endpoint, File destination) {
		this.metadata = metadata;
		this.template = template;
		this.endpoint = endpoint;
		this.destination = destination;
	}
	
	@Override
	public final CollectedLogs<C> collect(C context) {
		try {
			HttpClient client = createClient(context);
			HttpDownloader<C> downloader = new HttpDownloader<>(metadata);
			return downloader.collect(context, endpoint, destination, client);
		}
		catch (CouldNotCreateEndpointException e) {
			throw new StepFailedException("Failed to create the URL to download from.", e);
		}
	}
	
	private HttpClient createClient(C context) {
		String sessionId = context.getSessionId();
		String language = context.getLanguage();
		List<JsonProcessor> processors = getResponseBodyPostProcessors();
		
		return new JsonHttpClient(template, sessionId, language, processors);
	}

	/**
	 * A new list per client, currently holding only link removal, so every saved response has its
	 * "links" properties stripped at every depth.
	 */
	private List<JsonProcessor> getResponseBodyPostProcessors() {
		List<JsonProcessor> processors = new ArrayList<>();
		processors.add(new RemoveLinksProcessor());
		return processors;
	}
	
	

}
