/*
 * Runs one prepared CollectibleCommand as a collection step. collect delegates to executeCommand,
 * which creates a CommandExecutor with the configured timeout and returns the logs it produces
 * under the step metadata. Failures reach the caller as StepFailedException, with the original
 * exception kept as the cause.
 */
package com.seldevel.ecx.log.collect.step.collector.command;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.common.command.CommandExecutor;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepFailedException;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;

public class CommandCollector<C extends Context> implements Collector<C> {
	/**
	 * Used by the two-argument constructor: 60,000 ms, that is, one minute.
	 */
	private static final long DEFAULT_TIMEOUT_IN_MS = 60_000L;

	private final StepMetadata metadata;
	private final CollectibleCommand command;
	private final long timeoutInMs;

	public CommandCollector(StepMetadata metadata, CollectibleCommand command, long timeoutInMs) {
		this.metadata = metadata;
		this.command = command;
		this.timeoutInMs = timeoutInMs;
	}

	public CommandCollector(StepMetadata metadata, CollectibleCommand command) {
		this(metadata, command, DEFAULT_TIMEOUT_IN_MS);
	}

	@Override
	public CollectedLogs<C> collect(C context) {
		try {
			return executeCommand(command);
		} catch (FailedToCreateCommandException e) {
			throw new StepFailedException("Failed to create command.", e);
		} catch (Exception e) {
			throw new StepFailedException("Failed to create command step.", e);
		}
	}

	private CollectedLogs<C> executeCommand(CollectibleCommand command) {
		try {
			// A fresh executor is made on every call, so each collect run uses the timeout this
			// instance was built with.
			CommandExecutor executor = new CommandExecutor(timeoutInMs);
			return executor.execute(metadata, command);
		} catch (CommandFailedException e) {
			throw new StepFailedException("Failed to execute command: " + command, e);
		}
	}
}
