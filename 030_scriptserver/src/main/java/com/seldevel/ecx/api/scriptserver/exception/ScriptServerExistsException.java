/*
 * Signals that a script server already exists. The two-string constructor also stores type and
 * reason, in that order, as message parameters through setParams. The other forms just pass a
 * reason and a cause up.
 */
package com.seldevel.ecx.api.scriptserver.exception;

public class ScriptServerExistsException extends ScriptServerException {

	private static final long serialVersionUID = 6359113943115862910L;

	/**
	 * CTOR w/reason parameter
	 */
	public ScriptServerExistsException(String reason) {
		super(reason);
	}

	/**
	 * CTOR w/throwable parameter
	 */
	public ScriptServerExistsException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	/**
	 * CTOR w/reason and throwable parameter
	 */
	public ScriptServerExistsException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public ScriptServerExistsException(String type, String reason) {
		super(reason);
		this.setParams(new String[] {type, reason});
	}
}
