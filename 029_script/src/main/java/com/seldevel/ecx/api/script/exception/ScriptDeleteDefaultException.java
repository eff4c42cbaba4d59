/*
 * A ScriptException subtype for refusing to delete a default script; its constructors only pass a
 * message and/or cause upward.
 */
package com.seldevel.ecx.api.script.exception;

public class ScriptDeleteDefaultException extends ScriptException {

	private static final long serialVersionUID = 101029461588988718L;

	public ScriptDeleteDefaultException(String str) {
		super(str);
	}

	/**
	 * Copies the cause's message, so a null cause fails here with NullPointerException.
	 */
	public ScriptDeleteDefaultException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ScriptDeleteDefaultException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
