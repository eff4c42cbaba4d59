/*
 * Pairs a command with where its stdout should be collected, which files it generates, and whether
 * non-zero exit codes are allowed. Execution is delegated to the wrapped command.
 */
package com.seldevel.ecx.log.collect.common.command;

import java.io.File;
import java.time.temporal.TemporalUnit;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CollectibleCommand {
	private final Command command;
	private final File stdoutDestination;
	private final List<GeneratedFile> generatedFiles;
	/**
	 * Stored and exposed only; nothing in this class reads it.
	 */
	private final boolean allowNonZeroExitCodes; 

	public CollectibleCommand(Command command, File stdoutDestination, List<GeneratedFile> generatedFiles, boolean allowNonZeroExitCodes) {
		this.command = command;
		this.stdoutDestination = stdoutDestination;
		this.generatedFiles = generatedFiles;
		this.allowNonZeroExitCodes = allowNonZeroExitCodes;
	}

	public Command.Result execute(long timeout, TemporalUnit units) {
		return command.execute(timeout, units);
	}

	public Optional<File> getStdoutDestination() {
		// A null destination means stdout is not collected.
		return Optional.ofNullable(stdoutDestination);
	}

	public List<GeneratedFile> getGeneratedFiles() {
		return this.generatedFiles;
	}
	
	public boolean isAllowNonZeroExitCodes() {
	    return allowNonZeroExitCodes;
	}

	public List<File> getFilesToCleanup() {
		// One source file per generated file, in list order, marked for deletion after collection.
		return this.generatedFiles.stream().map(GeneratedFile::getSource).collect(Collectors.toList());
	}
}
