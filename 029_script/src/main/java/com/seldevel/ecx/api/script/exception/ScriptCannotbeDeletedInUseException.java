/*
 * A ScriptException subtype whose constructors only forward a message and/or cause, so callers can
 * catch the in-use deletion case on its own.
 */
package com.seldevel.ecx.api.script.exception;

public class ScriptCannotbeDeletedInUseException extends ScriptException {

	private static final long serialVersionUID = 8208483873756583190L;

	public ScriptCannotbeDeletedInUseException() {
		super();
	}

	public ScriptCannotbeDeletedInUseException(final String reason) {
		super(reason);
	}

	/**
	 * Reads the message from the cause, so a null cause throws NullPointerException before the
	 * superclass is reached.
	 */
	public ScriptCannotbeDeletedInUseException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ScriptCannotbeDeletedInUseException(final String msg,
			final Throwable cause) {
		super(msg, cause);
	}
}
