/*
 * Step that asks a TemporaryFileGenerator for a file, collects it into the destination directory
 * under its own name, and registers it for cleanup with the collected logs. An IOException from
 * generation becomes a StepFailedException.
 */
package com.seldevel.ecx.log.collect.step.collector.file;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

public class TemporaryFileCollector<C extends Context> implements Collector<C> {
	private final StepMetadata metadata;
	private final Path destination;
	private final TemporaryFileGenerator generator;

	public TemporaryFileCollector(StepMetadata metadata, Path destination, TemporaryFileGenerator generator) {
		this.metadata = Objects.requireNonNull(metadata);
		this.destination = Objects.requireNonNull(destination);
		this.generator = Objects.requireNonNull(generator);
	}


	@Override
	public CollectedLogs<C> collect(C context) {
		try {
			File tempFile = generator.generateFile();

			FileSysetmCollector collector = new FileSysetmCollector(destination);
			List<CollectedLog> logs = collector.collectFile(tempFile);

			// The file is registered for cleanup separately from the log list, so it is listed
			// even when collectFile skipped it.
			return CollectedLogs
				.Builder
				.from(metadata)
				.addAllCollectedLogs(logs)
				.addFileToCleanup(tempFile)
				.build();

		} catch (IOException e) {
			throw new StepFailedException("Failed to create temporary file collector.", e);
		}
	}

	/**
	 * Callback that supplies the file to collect; it may throw IOException, which collect turns
	 * into a step failure.
	 */
	public interface TemporaryFileGenerator {
		File generateFile() throws IOException;
	}
}
