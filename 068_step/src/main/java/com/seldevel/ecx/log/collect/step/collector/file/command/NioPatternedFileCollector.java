/*
 * Collects matching files with the process's own permissions. collect() finds files in the source
 * directory by wildcard, passes them with the source directory to FileSysetmCollector for the
 * destination path, and wraps the resulting logs with the step metadata.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.file.FileSysetmCollector;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

public class NioPatternedFileCollector<C extends Context> implements PatternedFileCollector<C> {

	private final StepMetadata metadata;
	private final Path sourceDirectory;
	private final String sourcePattern;
	private final Path destinationPath;

	public NioPatternedFileCollector(StepMetadata metadata, Path sourceDirectory, String sourcePattern,
			Path destinationPath) {
		this.metadata = metadata;
		this.sourceDirectory = sourceDirectory;
		this.sourcePattern = sourcePattern;
		this.destinationPath = destinationPath;
	}

	@Override
	public CollectedLogs<C> collect(C context) {
		// A fresh finder runs on every call, so files that appear between calls are picked up by
		// the next collect().
		List<File> files = new FileFinder().findByPattern(sourceDirectory, sourcePattern);
		FileSysetmCollector collector = new FileSysetmCollector(destinationPath);
		List<CollectedLog> logs = collector.collectFiles(files, sourceDirectory);
		return CollectedLogs.withoutCleanupActions(metadata, logs);
	}

}
