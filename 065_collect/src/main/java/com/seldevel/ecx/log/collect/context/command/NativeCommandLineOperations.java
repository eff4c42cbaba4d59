/*
 * Runs an external command through the org.buildobjects.process ProcBuilder, buffers its output in
 * memory and maps the library's three failure kinds to CommandExecutionException.
 */
package com.seldevel.ecx.log.collect.context.command;

import com.seldevel.ecx.log.collect.common.command.Command;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.buildobjects.process.ExternalProcessFailureException;
import org.buildobjects.process.ProcBuilder;
import org.buildobjects.process.ProcResult;
import org.buildobjects.process.StartupException;
import org.buildobjects.process.TimeoutException;

public class NativeCommandLineOperations implements CommandLineOperations {

	@Override
	public Command.Result execute(String[] command, CommandConfiguration config) {
		try {
			// The first element is the program and the rest are its arguments, e.g. {"ls", "-l"}
			// gives cmd "ls" and args {"-l"}; an empty array fails with
			// ArrayIndexOutOfBoundsException before anything starts.
			String cmd = command[0];
			String[] args = Arrays.copyOfRange(command, 1, command.length);
			ProcBuilder process = (new ProcBuilder(cmd)).withArgs(args).withTimeoutMillis(config.getTimeout().toMillis());
			// Without ignoreExitStatus, run throws ExternalProcessFailureException on a non-zero
			// exit, which is reported below as a failure.
			if (config.allowNonZeroExitCodes()) {
				process = process.ignoreExitStatus();
			}
			ProcResult result = process.run();
			// The output is already fully captured, so these streams only replay the stored bytes.
			InputStream stdout = new ByteArrayInputStream(result.getOutputBytes());
			InputStream stderr = new ByteArrayInputStream(result.getErrorBytes());
			
			return new Command.Result(result.getExecutionTime(), result.getExitValue(), stdout, stderr);
		} catch (ExternalProcessFailureException e) {
			throw new CommandExecutionException("Command exited with non-zero exit code (code: " + e.getExitValue() + "): " + e.getCommand(), e);
		} catch (StartupException e) {
			throw new CommandExecutionException("Failed to start command.", e);
		} catch (TimeoutException e) {
			throw new CommandExecutionException("Command timed out.", e);
		}
	}

}
