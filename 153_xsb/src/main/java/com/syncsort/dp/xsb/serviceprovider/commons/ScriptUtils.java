package com.syncsort.dp.xsb.serviceprovider.commons;

import java.io.IOException;

public final class ScriptUtils {

	private ScriptUtils() {
	}

	/**
	 * Runs a command line on this machine through the shell and waits for it. The caller's REST
	 * session id is passed to the command in the environment variable SESSIONID.
	 */
	public static Process runCmd(String cmd, String sessionId) {
		ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", cmd).inheritIO();
		if (sessionId != null) {
			pb.environment().put("SESSIONID", sessionId);
		}
		try {
			Process process = pb.start();
			process.waitFor();
			return process;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot run command: " + cmd, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while running command: " + cmd, e);
		}
	}
}
