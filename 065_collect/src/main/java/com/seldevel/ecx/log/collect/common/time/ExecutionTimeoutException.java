package com.seldevel.ecx.log.collect.common.time;

/**
 * Thrown when a timed execution does not finish within its timeout.
 */
public class ExecutionTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExecutionTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
