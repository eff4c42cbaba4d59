/*
 * Signals that a script server cannot be deleted while it is in use. Apart from the no-argument
 * form, each constructor passes a reason, a cause or both to the base class. The cause-only form
 * reuses the cause's message.
 */
package com.seldevel.ecx.api.scriptserver.exception;

public class ScriptServerCannotbeDeletedInUseException extends ScriptServerException {

	private static final long serialVersionUID = 8208483873756583190L;

	/**
	 * CTOR
	 */
	public ScriptServerCannotbeDeletedInUseException() {}

	/**
	 * CTOR w/reason parameter
	 */
	public ScriptServerCannotbeDeletedInUseException(String reason) {
		super(reason);
	}

	/**
	 * CTOR w/throwable parameter
	 */
	public ScriptServerCannotbeDeletedInUseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * CTOR w/reason and throwable parameter
	 */
	public ScriptServerCannotbeDeletedInUseException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
