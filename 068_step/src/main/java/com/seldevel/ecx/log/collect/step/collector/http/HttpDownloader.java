/*
 * Downloads an endpoint's response into a temporary file created through the context's file
 * system. It returns that file as a collected log at the destination path, read through a
 * LazyFileInputStream, with the temporary file also registered for cleanup on the result.
 */
package com.seldevel.ecx.log.collect.step.collector.http;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.input.LazyFileInputStream;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;

import java.io.File;
import java.io.InputStream;

public class HttpDownloader<C extends Context> {

	private final StepMetadata metadata;

	public HttpDownloader(StepMetadata metadata) {
		this.metadata = metadata;
	}
	
	public CollectedLogs<C> collect(C context, Endpoint endpoint, File destination, HttpClient client) {
		File downloadedFile = null;
		try {
			downloadedFile = context.fileSystem().createTemporaryFile();
			client.downloadTo(endpoint, downloadedFile);
			
			InputStream is = new LazyFileInputStream(downloadedFile);
			return CollectedLogs.Builder.from(metadata)
					.addCollectedLog(is, destination.toPath())
					.addFileToCleanup(downloadedFile)
					.build();
		} catch (Exception e) {
			// Every failure lands here, including one from createTemporaryFile; the temporary file
			// is deleted only if it was created, and the error is rethrown as a
			// StepFailedException naming the step.
			if (downloadedFile != null) {
				downloadedFile.delete();
			}
			throw new StepFailedException("Failed to download response from API for <" + metadata.getName() + ">", e);
		}
	}
}
