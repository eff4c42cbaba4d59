/*
 * Runs commands one after another, each with the same timeout, and gathers their outputs into a
 * single CollectedLogs built from the step metadata. For each command, its generated files are
 * registered for cleanup first, then each file is added as a collected log, then stdout is added
 * if it has a destination.
 */
package com.seldevel.ecx.log.collect.common.command;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.input.LazyFileInputStream;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;

import java.io.FileNotFoundException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor {
	private static final Logger logger = LoggerFactory.getLogger(CommandExecutor.class);

	/**
	 * One minute.
	 */
	private static final int DEFAULT_TIMEOUT_IN_MS = 60_000;

	private final long timeoutInMs;
	
	public CommandExecutor(long timeoutInMs) {
		this.timeoutInMs = timeoutInMs;
	}
	
	public static CommandExecutor withDefaultTimeout() {
		return new CommandExecutor(DEFAULT_TIMEOUT_IN_MS);
	}

	public <C extends Context> CollectedLogs<C> execute(StepMetadata metadata, CollectibleCommand command) {
		// Delegates to the batch form with a one-element list.
		return execute(metadata, Arrays.asList(command));
	}
	
	public <C extends Context> CollectedLogs<C> execute(StepMetadata metadata, Collection<CollectibleCommand> commands) {
		CollectedLogs.Builder<C> builder = CollectedLogs.Builder.from(metadata);

        for (CollectibleCommand command : commands) {
            // Each command gets the full timeout, so three commands may take up to three times
            // this limit.
            Command.Result result = command.execute(timeoutInMs, ChronoUnit.MILLIS);

            // Register the command's generated files for later cleanup.
            builder.addFilesToCleanup(command.getFilesToCleanup());

            for (GeneratedFile file : command.getGeneratedFiles()) {
                try {
                    // Opening the file can throw FileNotFoundException, hence the catch.
                    builder.addCollectedLog(new LazyFileInputStream(file.getSource()), file.getDestination().toPath());
                } catch (FileNotFoundException e) {
                    // A missing file is logged and skipped; the remaining files and stdout are
                    // still collected.
                    logger.warn("Failed to collect generated output file " + file.toString() + ".", e);
                }
            }

            // Stdout is not read here; its stream is handed to the log as it is.
            command.getStdoutDestination().ifPresent(destination -> {
                // Collect stdout under its destination path
                CollectedLog log = new CollectedLog(result.getStdout(), destination.toPath());
                builder.addCollectedLog(log);
            });
		}

		// All commands have run before the logs are built.
		return builder.build();
	}
}
