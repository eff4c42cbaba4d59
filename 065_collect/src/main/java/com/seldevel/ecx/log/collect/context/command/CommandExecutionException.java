package com.seldevel.ecx.log.collect.context.command;

/**
 * Thrown when a native command cannot be started, times out or exits with a rejected code.
 */
public class CommandExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommandExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
