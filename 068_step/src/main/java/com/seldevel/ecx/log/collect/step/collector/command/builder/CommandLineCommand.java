/*
 * Adapts a command-line argument array to the Command interface. It runs the array through the
 * context's command line, using a timeout and the exit-code policy fixed at construction.
 * Execution errors from the context are rethrown as CommandFailedException, and toString renders
 * the arguments for messages.
 */
package com.seldevel.ecx.log.collect.step.collector.command.builder;

import com.seldevel.ecx.log.collect.common.command.Command;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.context.command.CommandConfiguration;
import com.seldevel.ecx.log.collect.context.command.CommandExecutionException;
import com.seldevel.ecx.log.collect.step.collector.command.CommandFailedException;

import java.time.Duration;
import java.time.temporal.TemporalUnit;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class CommandLineCommand<C extends Context> implements Command {
	private final C context;
	private final String[] command;
	private final boolean allowNonZeroExitCodes;

	public CommandLineCommand(C context, String[] command, boolean allowNonZeroExitCodes) {
		this.context = context;

		if (Objects.requireNonNull(command).length == 0) {
			throw new IllegalArgumentException("Cannot execute empty command.");
		}

		this.command = command;
		this.allowNonZeroExitCodes = allowNonZeroExitCodes;
	}

	/**
	 * Shortcut for the constructor with the non-zero exit code flag set to true.
	 */
	public static <T extends Context> CommandLineCommand<T> allowingNonZeroExitCodes(T context, String[] command) {
		return new CommandLineCommand<>(context, command, true);
	}

	public Command.Result execute(long timeout, TemporalUnit units) {
		try {
			// Duration.of throws for units with an estimated length, such as months, or on
			// overflow; those exceptions are not wrapped here.
			Duration timeoutDuration = Duration.of(timeout, units);
			return context.commandLine().execute(command, new CommandConfiguration(timeoutDuration, allowNonZeroExitCodes));
		} catch (CommandExecutionException e) {
			throw new CommandFailedException("Failed to execute command.", e);
		}
	}

	@Override
	public String toString() {
		// Arguments are joined by single spaces with no quoting, e.g. {journalctl, -u, app} gives
		// "journalctl -u app".
		return StringUtils.join(command, ' ');
	}
}
