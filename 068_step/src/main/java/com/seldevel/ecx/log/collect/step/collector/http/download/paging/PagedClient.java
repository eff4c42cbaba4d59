/*
 * Downloads a paged endpoint by calling a wrapped Client once per page and joining the pages into
 * one stream. Each request adds pageSize and pageStartIndex query parameters. Each page is
 * buffered in memory, decoded, and checked with the context's tester. Pages with data are written
 * between formatter separators. The first empty page, or reaching the page cap, writes the closing
 * text and stops the loop.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download.paging;

import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.download.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriComponentsBuilder;

public class PagedClient implements Client {

	private static final Logger logger = LoggerFactory.getLogger(PagedClient.class);

	/**
	 * Page cap: indexes 0 to 999 can be written, and the loop ends once pageIndex reaches this
	 * value.
	 */
	private static final int MAX_PAGE_INDEX = 1000;

	private final Client client;
	private final PaginationContext context;

	public PagedClient(Client client, PaginationContext context) {
		this.client = client;
		this.context = context;
	}

	@Override
	public void downloadTo(Endpoint endpoint, OutputStream os) {
		try {
			int pageIndex = 0;
			boolean attemptNextPage = true;

			// The opening text is written even when the first page is empty, so with the JSON
			// formatter an empty result becomes "[\n" followed by "\n]".
			os.write(context.beforeFirstEntry());
			logger.info("Starting download of " + endpoint.getUrl().toString() + " (page size: " + context.pageSize() + ")...");

			do {
				// Create temporary output stream.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Make the call.
				Endpoint pagedEndpoint = pagedEndpoint(endpoint, pageIndex);
				// Resolves to the private overload, since baos is a ByteArrayOutputStream; that
				// overload returns the page as text.
				String pageContent = downloadTo(pagedEndpoint, baos);

				if (context.hasData(pageContent)) {
					writeContent(pageContent, pageIndex, os);
					pageIndex = pageIndex + 1;
				} else {
					attemptNextPage = false;
					os.write(context.afterLastEntry());

					logger.info("Current page contains no data...completed download of paged data.");
				}

				// Stop after the maximum number of pages.
				if (pageIndex == MAX_PAGE_INDEX) {
					attemptNextPage = false;
					os.write(context.afterLastEntry());
					logger.warn("Reached maximum number of pages (" + MAX_PAGE_INDEX + ")...stopping download of paged data.");
				}
			} while (attemptNextPage);
		} catch (IOException e) {
			// Write failures are logged and not rethrown; exceptions from the wrapped client pass
			// out unchanged.
			logger.error("Failed to write data to output stream.", e);
		}
	}

	private Endpoint pagedEndpoint(Endpoint baseEndpoint, int pageIndex) {
		int pageSize = context.pageSize();
		// Example: pageSize 50 and pageIndex 2 give pageStartIndex 100.
		int startIndex = pageIndex * pageSize;

		String url = UriComponentsBuilder.fromUri(baseEndpoint.getUrl())
							   	   		 .queryParam("pageSize", pageSize)
							   	   		 .queryParam("pageStartIndex", startIndex)
							   	   		 .build()
							   	   		 .toUri()
							   	   		 .toString();

		return new Endpoint(url, baseEndpoint.getMethod());
	}

	private String downloadTo(Endpoint endpoint, ByteArrayOutputStream baos) throws UnsupportedEncodingException {
		client.downloadTo(endpoint, baos);

		// Decoded with the context charset, so the wrapped client must write bytes in that same
		// charset.
		return baos.toString(context.charset().name());
	}

	private void writeContent(String pageContent, int pageIndex, OutputStream os) throws IOException {
		byte[] bytes = pageContent.getBytes(context.charset());

		// Between entries.
		if (pageIndex != 0) {
			os.write(context.betweenEntries());
		}

		// Write entry.
		os.write(bytes);

		logger.info("Wrote page " + pageIndex + " to output stream (" + displaySize(bytes.length) + ").");
	}

	private static String displaySize(int size) {
		return FileUtils.byteCountToDisplaySize(size);
	}

}
