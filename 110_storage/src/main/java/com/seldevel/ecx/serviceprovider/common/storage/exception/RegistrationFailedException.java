/*
 * Signals a failed storage registration with a message and, optionally, the underlying cause, kept
 * for the stack trace.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class RegistrationFailedException extends StorageException {

	private static final long serialVersionUID = 4411250937317432613L;

	public RegistrationFailedException(String message) {
		super(message);
	}

	public RegistrationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
