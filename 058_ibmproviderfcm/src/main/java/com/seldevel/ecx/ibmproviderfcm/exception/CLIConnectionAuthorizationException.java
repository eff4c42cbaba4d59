package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Purpose: Exception to be thrown when connector fails to authorization in CLI
 */
public class CLIConnectionAuthorizationException extends XSBException {

	private static final long serialVersionUID = -7499084684870071318L;

	/**
	 * Creates an exception object with the given reason.
	 *
	 * @param reason
	 */
	public CLIConnectionAuthorizationException(String reason) {
		super(reason);
	}

	/**
	 * Creates an exception object with the given reason & exception object.
	 *
	 * @param reason
	 * @param e - Throwable to log
	 */
	public CLIConnectionAuthorizationException(String reason, Throwable e) {
		super(reason, e);
	}

}
