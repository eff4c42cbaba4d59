/*
 * Exception for command output that could not be parsed. It takes a message, a cause or both, and
 * has no exit-value form.
 */
package com.seldevel.ecx.ibmsvcprovider.exception;

public class IBMSVCResultParseException extends IBMSVCException {
	private static final long serialVersionUID = 5715930579382593465L;

	public IBMSVCResultParseException(String reason) {
		super(reason);
	}

	/**
	 * Reuses the cause's message; a null cause throws NullPointerException.
	 */
	public IBMSVCResultParseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public IBMSVCResultParseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
