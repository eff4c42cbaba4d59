/*
 * Holds one command's output as line arrays, kept exactly as passed in; both connections here pass
 * zero-length arrays for empty output.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

/**
 * Output lines of one CLI command.
 */
public class IBMSVCCliResult {
	private final String[] stdout;
	private final String[] stderr;

	public IBMSVCCliResult(String[] stdout, String[] stderr) {
		this.stdout = stdout;
		this.stderr = stderr;
	}

	public String[] getStdout() {
		return stdout;
	}

	public String[] getStderr() {
		return stderr;
	}
}
