/*
 * Collects matching files by running one "sudo cat" command per file and writing each command's
 * stdout below the destination. collect() lists matches with FileFinder, maps each match to a
 * CollectibleCommand built against the context, and runs the whole list through a CommandExecutor
 * with its default timeout. The executor's result is what collect() returns.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.common.command.CommandExecutor;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class SudoPatternedFileCollector<C extends Context> implements PatternedFileCollector<C> {

	private final StepMetadata metadata;
	private final Path sourceDirectory;
	private final String sourcePattern;
	private final Path destination;

	public SudoPatternedFileCollector(StepMetadata metadata, Path sourceDirectory, String sourcePattern,
			Path destination) {
		this.metadata = metadata;
		this.sourceDirectory = sourceDirectory;
		this.sourcePattern = sourcePattern;
		this.destination = destination;
	}

	@Override
	public CollectedLogs<C> collect(C context) {
		CommandExecutor executor = CommandExecutor.withDefaultTimeout();

		// Matching still lists the directory with the process's own permissions and only reading
		// goes through sudo, so an unlistable directory yields no files and an empty command list.
		List<File> files = new FileFinder().findByPattern(sourceDirectory, sourcePattern);
		List<CollectibleCommand> commands = toCommands(context, files);
		return executor.execute(metadata, commands);
	}

	private List<CollectibleCommand> toCommands(C context, List<File> files) {
		return files.stream().map(file -> commandForFile(context, file, destination.toFile())).collect(Collectors.toList());
	}

	private CollectibleCommand commandForFile(C context, File file, File destination) {
		// The file came from listing sourceDirectory, so its path starts with that directory and
		// relativizes to the bare name; for example, /var/log and /var/log/app.log give app.log.
		Path relativeSourceFile = sourceDirectory.relativize(file.toPath());

		return CommandBuilder.of("sudo", "cat", file.getAbsolutePath())
				.withStdoutDestination(destinationFileName(destination, relativeSourceFile))
				.build(context);
	}

	/**
	 * Keeps the source layout under the destination: /tmp/out with app.log resolves to
	 * /tmp/out/app.log.
	 */
	private static File destinationFileName(File destination, Path relativeSourceFile) {
		return destination.toPath().resolve(relativeSourceFile).toFile();
	}

}
