package com.seldevel.ecx.log.collect.step;

/**
 * Thrown by a step or its collector when the step cannot collect its logs.
 */
public class StepFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StepFailedException(String message) {
		super(message);
	}

	public StepFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
