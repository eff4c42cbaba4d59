package com.seldevel.ecx.api.script.exception;

/**
 * This exception is thrown to indicate the failure of file upload operation.
 *
 */
public class ScriptInvalidUploadException extends ScriptException{

	private static final long serialVersionUID = 2158672387697384497L;

	/**
	 * @param reason the exception or error message.
	 */
	public ScriptInvalidUploadException(String reason) {
		super(reason);
	}

	/**
	 * @param cause the Throwable instance.
	 */
	public ScriptInvalidUploadException(Throwable cause) {
		// The message is copied from the cause, so a null cause throws a NullPointerException
		// before the superclass runs.
		super(cause.getMessage(), cause);
	}

	/**
	 * @param msg   the exception or error message.
	 * @param cause the Throwable instance.
	 */
	public ScriptInvalidUploadException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
