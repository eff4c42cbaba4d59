package com.seldevel.ecx.api.scriptserver.exception;

/**
 * Refuses a delete. The cause-only constructor reuses the cause's message.
 */
public class ScriptDeleteDefaultException extends ScriptServerException {

	private static final long serialVersionUID = 101029461588988718L;

	/**
	 * CTOR w/reason parameter
	 */
	public ScriptDeleteDefaultException(String reason) {
		super(reason);
	}

	/**
	 * CTOR w/throwable parameter
	 */
	public ScriptDeleteDefaultException(Throwable cause) {
		// The cause must not be null, because its message is read first.
		super(cause.getMessage(), cause);
	}

	/**
	 * CTOR w/reason and throwable parameter
	 */
	public ScriptDeleteDefaultException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
