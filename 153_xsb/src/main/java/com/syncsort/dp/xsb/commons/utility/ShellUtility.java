package com.syncsort.dp.xsb.commons.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Runs commands on this machine and collects exit code, output and error output. */
public final class ShellUtility {

	/** Seconds a command may run when the caller gives no timeout. */
	private static final int DEFAULT_TIMEOUT = 600;

	private ShellUtility() {
	}

	/** Outcome of a command: exit code (-1 when it could not run or timed out), output and error text. */
	public static class ShellCommandResult {

		private int exitCode;
		private String output;
		private String error;

		public int getExitCode() {
			return exitCode;
		}

		public void setExitCode(int exitCode) {
			this.exitCode = exitCode;
		}

		public String getOutput() {
			return output;
		}

		public String getError() {
			return error;
		}
	}

	/** Runs a command line through the shell. */
	public static ShellCommandResult command(String command) {
		return command(command, DEFAULT_TIMEOUT);
	}

	public static ShellCommandResult command(String command, int timeoutSeconds) {
		return command(new String[] { "/bin/sh", "-c", command }, timeoutSeconds);
	}

	/** Runs a program with its arguments, without a shell. */
	public static ShellCommandResult command(String[] command) {
		return command(command, DEFAULT_TIMEOUT);
	}

	/** A timeout of 0 or less waits without limit. */
	public static ShellCommandResult command(String[] command, int timeoutSeconds) {
		ShellCommandResult result = new ShellCommandResult();
		try {
			Process process = new ProcessBuilder(command).start();
			process.getOutputStream().close();
			StreamReader out = new StreamReader(process.getInputStream());
			StreamReader err = new StreamReader(process.getErrorStream());
			out.start();
			err.start();
			boolean done = true;
			if (timeoutSeconds > 0) {
				done = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
			} else {
				process.waitFor();
			}
			if (!done) {
				process.destroyForcibly();
			}
			out.join();
			err.join();
			result.exitCode = done ? process.exitValue() : -1;
			result.output = out.text();
			result.error = done ? err.text() : "Command timed out after " + timeoutSeconds + " seconds. " + err.text();
		} catch (IOException e) {
			result.exitCode = -1;
			result.output = "";
			result.error = e.getMessage();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			result.exitCode = -1;
			result.output = "";
			result.error = "Interrupted";
		}
		return result;
	}

	/** Success means a result with exit code 0. */
	public static boolean isRunShellCommandSuccessful(ShellCommandResult result) {
		return result != null && result.getExitCode() == 0;
	}

	private static class StreamReader extends Thread {

		private final InputStream in;
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		StreamReader(InputStream in) {
			this.in = in;
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] chunk = new byte[8192];
			int n;
			try {
				while ((n = in.read(chunk)) > 0) {
					buffer.write(chunk, 0, n);
				}
			} catch (IOException e) {
				// the process ended; keep what was read
			}
		}

		String text() {
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
		}
	}
}
