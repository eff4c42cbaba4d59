package com.seldevel.ecx.ibmproviderfcm.exception;

/**
 * Represents an error while trying to open a CLI session with the server.
 */
public class CLIOpenSessionException extends CLIException {

	private static final long serialVersionUID = 1964389768912534881L;

	/**
	 * Creates an exception object with the given message.
	 *
	 * @param msg Simple message
	 * @param cause Throwable to log
	 */
	public CLIOpenSessionException(String msg, Throwable cause) {
		super(msg, cause);
	}


}
