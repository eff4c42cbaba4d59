/*
 * Represents a command that runs with a timeout and reports its execution time, its exit value and
 * its stdout and stderr as streams.
 */
package com.seldevel.ecx.log.collect.common.command;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.temporal.TemporalUnit;
import java.util.stream.Collectors;

/**
 * Represents an external command.
 */
public interface Command {

	public static class Result {
		private final Duration executionTime;
		private final int exitValue;
		private final InputStream stdout;
		private final InputStream stderr;

		public Result(long executionTimeInMs, int exitValue, InputStream stdout, InputStream stderr) {
			// Converts the raw milliseconds into a Duration; for example, 1500 becomes PT1.5S.
			this.executionTime = Duration.ofMillis(executionTimeInMs);
			this.exitValue = exitValue;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		public Duration getExecutionTime() {
			return executionTime;
		}

		public int getExitValue() {
			return exitValue;
		}

		public InputStream getStdout() {
			return stdout;
		}
		
		/**
		 * Reads stdout to its end as UTF-8 and joins the lines with a newline. For example,
		 * "a\r\nb\n" becomes "a\nb". The stream is consumed, so a later getStdout call yields no
		 * more data.
		 */
		public String getStdoutAsString() {
			return new BufferedReader(new InputStreamReader(stdout, StandardCharsets.UTF_8))
					.lines()
					.collect(Collectors.joining("\n"));
		}

		public InputStream getStderr() {
			return stderr;
		}
	}
	
	/**
	 * The timeout is expressed as an amount in the given unit.
	 */
	Result execute(long timeout, TemporalUnit units);
}
