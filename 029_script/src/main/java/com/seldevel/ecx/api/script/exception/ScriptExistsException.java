/*
 * A ScriptException subtype for an already existing script; its constructors only forward a
 * message and/or cause.
 */
package com.seldevel.ecx.api.script.exception;

public class ScriptExistsException extends ScriptException {

	private static final long serialVersionUID = 6359113943115862910L;

	public ScriptExistsException(String str) {
		super(str);
	}

	/**
	 * Takes the message from the cause, so null here throws NullPointerException.
	 */
	public ScriptExistsException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ScriptExistsException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
