/*
 * Signals an invalid argument to a script server operation. Constructors pass a reason, a cause or
 * both to the base class; the cause-only form takes the cause's message.
 */
package com.seldevel.ecx.api.scriptserver.exception;

public class ScriptServerInvalidArgumentException extends ScriptServerException {

	private static final long serialVersionUID = 101029461588988718L;

	/**
	 * CTOR w/reason parameter
	 */
	public ScriptServerInvalidArgumentException(String reason) {
		super(reason);
	}

	/**
	 * CTOR w/throwable parameter
	 */
	public ScriptServerInvalidArgumentException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * CTOR w/reason and throwable parameter
	 */
	public ScriptServerInvalidArgumentException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
