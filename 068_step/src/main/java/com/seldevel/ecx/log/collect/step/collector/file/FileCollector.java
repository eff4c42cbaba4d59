/*
 * Step that collects a single file: FileSysetmCollector maps the file into the destination
 * directory under its own name, and the result is returned with the step metadata.
 */
package com.seldevel.ecx.log.collect.step.collector.file;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

public class FileCollector<C extends Context> implements Collector<C> {
	private final StepMetadata metadata;
	private final Path source;
	private final Path destination;

	public FileCollector(StepMetadata metadata, Path source, Path destination) {
		this.metadata = Objects.requireNonNull(metadata);
		this.source = Objects.requireNonNull(source);
		this.destination = Objects.requireNonNull(destination);
	}

	@Override
	public CollectedLogs<C> collect(C context) {
		File sourceFile = source.toFile();
		FileSysetmCollector collector = new FileSysetmCollector(destination);
		// If opening the file reports it missing, collectFile logs a warning and returns an empty
		// list, so the step succeeds with no logs instead of failing.
		List<CollectedLog> logs = collector.collectFile(sourceFile);

		return CollectedLogs
			.Builder
			.from(metadata)
			.addAllCollectedLogs(logs)
			.build();
	}
}
