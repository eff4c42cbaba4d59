/*
 * Fluent builder that gathers a command line, an optional file for standard output, generated
 * files to pick up, and whether non-zero exit codes are acceptable, then turns them into a
 * CollectibleCommand for a given context. The setters only record state, so they may be called in
 * any order before build.
 */
package com.seldevel.ecx.log.collect.step.collector.command.builder;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.common.command.GeneratedFile;
import com.seldevel.ecx.log.collect.context.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CommandBuilder {
	private final String[] command;
	private final List<GeneratedFile> generatedFiles;
	private File stdoutDestination;
	private boolean allowNonZeroExitCodes;

	public static CommandBuilder of(String... command) {
		return new CommandBuilder(command);
	}

	private CommandBuilder(String[] command) {
		// Rejects null and zero-length arrays up front, so an empty command never reaches build.
		if (Objects.requireNonNull(command).length == 0) {
			throw new IllegalArgumentException("Cannot execute empty command.");
		}

		this.command = command;
		this.generatedFiles = new ArrayList<>();
	}

	public CommandBuilder withStdoutDestination(File file) {
		stdoutDestination = file;
		return this;
	}

	public CommandBuilder withGeneratedFile(GeneratedFile file) {
		generatedFiles.add(file);
		return this;
	}

	public CommandBuilder withGeneratedFile(File source, File destination) {
		generatedFiles.add(new GeneratedFile(source, destination));
		return this;
	}

	public CommandBuilder allowNonZeroExitCodes() {
		allowNonZeroExitCodes = true;
		return this;
	}

	/**
	 * The same exit-code flag goes both to the CommandLineCommand that runs the process and to the
	 * CollectibleCommand. The command array and generated-file list are passed on as this builder
	 * holds them.
	 */
	public <C extends Context> CollectibleCommand build( C context) {
		CommandLineCommand<C> commandLineCommand = new CommandLineCommand<>(context, command, allowNonZeroExitCodes);
		return new CollectibleCommand(commandLineCommand, stdoutDestination, generatedFiles, allowNonZeroExitCodes);
	}
}
