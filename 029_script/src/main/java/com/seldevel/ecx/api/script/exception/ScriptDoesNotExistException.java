/*
 * A ScriptException subtype raised when a requested script is not found; its constructors only
 * forward a message and/or cause.
 */
package com.seldevel.ecx.api.script.exception;

public class ScriptDoesNotExistException extends ScriptException {

	private static final long serialVersionUID = -7091351999736395671L;

	public ScriptDoesNotExistException(String str) {
		super(str);
	}

	/**
	 * Uses the cause's message as its own, so passing null throws NullPointerException.
	 */
	public ScriptDoesNotExistException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ScriptDoesNotExistException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
