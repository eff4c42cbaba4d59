/*
 * Abstract base of the script exceptions, extending XSBException, so it can only be thrown through
 * a subclass and catching it covers each of them.
 */
package com.seldevel.ecx.api.script.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public abstract class ScriptException extends XSBException {

	private static final long serialVersionUID = 1L;

	public ScriptException() {
		super();
	}

	public ScriptException(final String reason) {
		super(reason);
	}

	/**
	 * The cause's message becomes this exception's message, so a null cause throws
	 * NullPointerException.
	 */
	public ScriptException(final Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ScriptException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
