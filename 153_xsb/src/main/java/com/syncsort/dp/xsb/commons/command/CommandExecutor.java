/*
 * Runs a Command through ShellUtility, with the configured timeout cut to whole seconds. It
 * returns the result only when the exit code is zero; otherwise it throws a timeout or a general
 * failure.
 */
package com.syncsort.dp.xsb.commons.command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.commons.utility.ShellUtility.ShellCommandResult;

/** Runs commands on this machine; a command that fails or times out raises an exception. */
@Component
public class CommandExecutor {

	private static final Logger logger = LoggerFactory.getLogger(CommandExecutor.class);

	public ShellCommandResult execute(Command command, CommandConfiguration configuration) {
		String[] args = command.asArray();
		// With logging off, only the program name (args[0]) reaches the log and exception
		// messages, so secret arguments stay out.
		String name = configuration.isLogCommand() ? command.toString() : args[0];
		logger.info("Running command " + name);
		// Cuts the timeout to whole seconds, at least 1, e.g. 500 ms gives 0 and then 1; the cast
		// below caps it at Integer.MAX_VALUE.
		long seconds = Math.max(1, configuration.getTimeout().getSeconds());
		long started = System.nanoTime();
		ShellCommandResult result = ShellUtility.command(args, (int) Math.min(Integer.MAX_VALUE, seconds));
		// A timeout is inferred, not reported: any nonzero exit after at least the full timeout
		// has elapsed counts as one, e.g. a 30 s timeout and a failure after 31 s.
		if (result.getExitCode() != 0 && System.nanoTime() - started >= seconds * 1_000_000_000L) {
			throw new CommandTimeoutException("Command " + name + " timed out after " + seconds + " seconds");
		}
		if (result.getExitCode() != 0) {
			throw new XSBException("Command " + name + " failed with exit code " + result.getExitCode() + ": "
					+ result.getError());
		}
		return result;
	}
}
