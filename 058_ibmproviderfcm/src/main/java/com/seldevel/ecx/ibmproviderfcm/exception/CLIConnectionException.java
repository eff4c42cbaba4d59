package com.seldevel.ecx.ibmproviderfcm.exception;

/**
 * Purpose: Exception caused during opening CLI connection.
 */
public class CLIConnectionException extends CLIException {

	private static final long serialVersionUID = -6244761056080336818L;

	/**
	 * Creates an exception object with the given reason.
	 *
	 * @param reason
	 */
	public CLIConnectionException(String reason) {
		super(reason);
	}

	/**
	 * Creates an exception object with the given reason & exception object.
	 *
	 * @param msg
	 * @param e - Throwable to log
	 */
	public CLIConnectionException(String msg, Throwable e) {
		super(msg, e);
	}

	/**
	 * Creates an exception object by taking the message and stack trace from the exception thrown as cause
	 *
	 * @param e
	 */
	public CLIConnectionException(Throwable e) {
		super(e.getMessage(), e);
	}

}
