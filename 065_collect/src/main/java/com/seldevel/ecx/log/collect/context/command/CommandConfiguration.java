/*
 * Holds the per-command timeout and whether a non-zero exit code counts as success.
 */
package com.seldevel.ecx.log.collect.context.command;

import java.time.Duration;
import java.util.Objects;

public class CommandConfiguration {
	private final Duration timeout;
	private final boolean allowNonZeroExitCodes;

	public CommandConfiguration(Duration timeout, boolean allowNonZeroExitCodes) {
		// A null timeout fails here with NullPointerException rather than when the command runs.
		this.timeout = Objects.requireNonNull(timeout);
		this.allowNonZeroExitCodes = allowNonZeroExitCodes;
	}

	public Duration getTimeout() {
		return timeout;
	}

	public boolean allowNonZeroExitCodes() {
		return allowNonZeroExitCodes;
	}
}
