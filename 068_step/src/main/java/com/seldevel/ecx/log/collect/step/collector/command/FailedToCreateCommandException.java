/*
 * Unchecked exception signalling that a command could not be assembled, as distinct from failing
 * while it runs; it takes an optional message and cause.
 */
package com.seldevel.ecx.log.collect.step.collector.command;

import com.syncsort.dp.xsb.commons.XSBException;

public class FailedToCreateCommandException extends XSBException {
	private static final long serialVersionUID = 1L;

	public FailedToCreateCommandException() {
		super();
	}

	public FailedToCreateCommandException(String message, Throwable cause) {
		super(message, cause);
	}

	public FailedToCreateCommandException(String message) {
		super(message);
	}
}
