/*
 * A ScriptException subtype for rejected script input; its constructors only forward a message
 * and/or cause upward.
 */
package com.seldevel.ecx.api.script.exception;

public class ScriptInvalidInputException extends ScriptException {

	private static final long serialVersionUID = -8355068183618721811L;

	public ScriptInvalidInputException(String str) {
		super(str);
	}

	/**
	 * The cause supplies the message, so a null cause throws NullPointerException.
	 */
	public ScriptInvalidInputException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ScriptInvalidInputException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
