/*
 * Collector that downloads one endpoint into one destination file. On each collect() it builds an
 * AnyDataHttpClient from the context's session id and language. It then passes the endpoint,
 * destination and client to HttpDownloader, which performs the download and builds the result.
 */
package com.seldevel.ecx.log.collect.step.collector.http.any;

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

import org.springframework.web.client.RestTemplate;

public class AnyDataHttpCollector<C extends Context> implements Collector<C> {

	private final StepMetadata metadata;

	private final RestTemplate template;
	private final Endpoint endpoint;
	private final File destination;

	public AnyDataHttpCollector(StepMetadata metadata, RestTemplate template, Endpoint endpoint, File destination) {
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
		} catch (CouldNotCreateEndpointException e) {
			throw new StepFailedException("Failed to create the URL to download from.", e);
		}
	}

	/**
	 * The client is rebuilt on every call, so a changed session id or language in the context
	 * takes effect on the next collect().
	 */
	private HttpClient createClient(C context) {
		String sessionId = context.getSessionId();
		String language = context.getLanguage();
		return new AnyDataHttpClient(template, sessionId, language);
	}
}
