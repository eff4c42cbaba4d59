package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Purpose: Exception to be thrown when connection times out.
 */
public class CLIConnectionTimeoutException extends XSBException {

	private static final long serialVersionUID = -5383515860227577922L;

	/**
	 * Creates an exception object with a message.
	 *
	 * @param msg Simple message
	 */
	public CLIConnectionTimeoutException(String msg) {
		super(msg);
	}

	/**
	 * Creates an exception object with a message and the throwable.
	 *
	 * @param msg Simple message
	 * @param cause Other object causing this exception
	 */
	public CLIConnectionTimeoutException(String msg, Throwable cause) {
		super(msg, cause);
	}


}
