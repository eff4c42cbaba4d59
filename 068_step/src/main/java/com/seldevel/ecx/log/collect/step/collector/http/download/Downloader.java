/*
 * Downloads an endpoint into a temporary file and hands it to the step as a collected log bound
 * for the given destination path. On success the temporary file is registered for later cleanup.
 * On any failure it is deleted at once, and the error is reported as a StepFailedException that
 * names the step.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.input.LazyFileInputStream;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Downloader<C extends Context> {

	private final Step<C> step;
	private final Client client;

	public Downloader(Step<C> step, Client client) {
		this.step = step;
		this.client = client;
	}

	public CollectedLogs<C> download(C context, Endpoint endpoint, File destination) {
		File downloadedFile = null;
		try {
			// Create temporary file.
			downloadedFile = context.fileSystem().createTemporaryFile();

			// Download data to temporary file.
			try (FileOutputStream fos = new FileOutputStream(downloadedFile)) {
				// Try-with-resources closes the stream before the file is wrapped for reading, so
				// every written byte is flushed first.
				client.downloadTo(endpoint, fos);
			}

			// Get lazy-loading input stream to raw data.
			InputStream is = new LazyFileInputStream(downloadedFile);

			// Return data to be collected.
			return CollectedLogs.Builder.from(step)
										.addCollectedLog(is, destination.toPath())
										.addFileToCleanup(downloadedFile)
										.build();
		} catch (Exception e) {
			// Still null when creating the temporary file itself failed, so there is then nothing
			// to delete.
			if (downloadedFile != null) {
				downloadedFile.delete();
			}
			// Re-wrap.
			throw new StepFailedException("Failed to download response from API for <" + step.getMetadata().getName() + ">", e);
		}
	}
}
