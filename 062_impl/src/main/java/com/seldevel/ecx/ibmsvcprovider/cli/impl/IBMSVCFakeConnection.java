/*
 * Stands in for the SSH connection: it logs each command line and returns an empty result, so
 * every caller sees success with no output rows.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection used when FAKE_IBM_CONNECTION=true: reaches no array, logs each command and answers
 * with empty output.
 */
public class IBMSVCFakeConnection implements IBMSVCConnection {
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCFakeConnection.class);

	@Override
	public IBMSVCCliResult executeIBMCli(String command, String... params) {
		// Defaults to INFO, like the real connection.
		return executeIBMCliLog(LogLevel.INFO, command, params);
	}

	@Override
	public IBMSVCCliResult executeIBMCliLog(LogLevel level, String command, String... params) {
		// The params follow one space after the command, so a command without params is logged
		// with a trailing space.
		LogUtil.log(logger, level, "fake IBM CLI: " + command + " " + String.join(" ", params));
		return new IBMSVCCliResult(new String[0], new String[0]);
	}
}
