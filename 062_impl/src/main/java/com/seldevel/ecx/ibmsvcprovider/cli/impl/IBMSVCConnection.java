package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;

/**
 * Runs IBM SVC CLI commands. A command that fails throws IBMSVCExecCommandException carrying the
 * CMMVC error code and the output.
 */
public interface IBMSVCConnection {
	public IBMSVCCliResult executeIBMCli(String command, String... params);

	public IBMSVCCliResult executeIBMCliLog(LogLevel level, String command, String... params);
}
