/*
 * Step that collects a whole directory tree: it hands the source to a FileSysetmCollector rooted
 * at the destination and wraps the resulting logs with the step metadata.
 */
package com.seldevel.ecx.log.collect.step.collector.file;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

public class DirectoryCollector<C extends Context> implements Collector<C> {
	private final StepMetadata metadata;
	private final Path source;
	private final Path destination;

	public DirectoryCollector(StepMetadata metadata, Path source, Path destination) {
		this.metadata = Objects.requireNonNull(metadata);
		// Source and destination are not checked here. A null destination fails only when
		// FileSysetmCollector is created in collect, and a source that is not a directory yields
		// an empty log list.
		this.source = source;
		this.destination = destination;
	}

	@Override
	final public CollectedLogs<C> collect( C context) {
		FileSysetmCollector collector = new FileSysetmCollector(destination);
		List<CollectedLog> logs = collector.collectDirectory(source);

		return CollectedLogs
			.Builder
			.from(metadata)
			.addAllCollectedLogs(logs)
			.build();
	}
}
