/*
 * Abstract base for the script server exceptions, extending XSBException. Constructors pass reason
 * and cause straight up; the cause-only form uses the cause's message, so a null cause throws
 * NullPointerException.
 */
package com.seldevel.ecx.api.scriptserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public abstract class ScriptServerException extends XSBException {

	private static final long serialVersionUID = 1L;

	public ScriptServerException() {
		super();
	}

	/**
	 * CTOR w/reason parameter
	 */
	public ScriptServerException(String reason) {
		super(reason);
	}

	/**
	 * CTOR w/throwable parameter
	 */
	public ScriptServerException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * CTOR w/reason and throwable parameter
	 */
	public ScriptServerException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
