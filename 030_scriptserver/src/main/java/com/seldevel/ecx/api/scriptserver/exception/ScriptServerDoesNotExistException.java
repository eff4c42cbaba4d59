/*
 * Signals that no script server exists for a given id; the store throws it wrapping the DAO's
 * missing-record error. With only a cause given, the cause's message becomes this message.
 */
package com.seldevel.ecx.api.scriptserver.exception;

public class ScriptServerDoesNotExistException extends ScriptServerException {

	private static final long serialVersionUID = -7091351999736395671L;

	/**
	 * CTOR w/reason parameter
	 */
	public ScriptServerDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * CTOR w/throwable parameter
	 */
	public ScriptServerDoesNotExistException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * CTOR w/reason and throwable parameter
	 */
	public ScriptServerDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
