package com.seldevel.ecx.ibmproviderfcm.exception;

/**
 * Purpose: Exception to be thrown when parsing command result.
 */
public class CLIResultParseException extends CLIException {

	private static final long serialVersionUID = 3031489600073250639L;

	/**
	 * Creates an exception object with the given reason.
	 * @param reason
	 */
	public CLIResultParseException(String reason) {
		super(reason);
	}


	public CLIResultParseException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public CLIResultParseException(Throwable t) {
		super(t.getMessage(), t);
	}
}
