package com.syncsort.dp.xsb.commons.command;

import java.time.Duration;

/** How a command is run: how long it may take, and whether its command line may be logged. */
public class CommandConfiguration {

	private final Duration timeout;
	private final boolean logCommand;

	public CommandConfiguration(Duration timeout, boolean logCommand) {
		this.timeout = timeout;
		this.logCommand = logCommand;
	}

	public Duration getTimeout() {
		return timeout;
	}

	/** False when the arguments carry secrets. */
	public boolean isLogCommand() {
		return logCommand;
	}
}
