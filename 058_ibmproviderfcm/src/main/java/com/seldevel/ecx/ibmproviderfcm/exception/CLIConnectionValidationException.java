package com.seldevel.ecx.ibmproviderfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Purpose: Exception to be thrown when connector fails to verify the node information in ECX
 */
public class CLIConnectionValidationException extends XSBException {

	private static final long serialVersionUID = -3951493081591053886L;
	
	/**
	 * Creates an exception object with the given reason.
	 *
	 * @param reason
	 */
	public CLIConnectionValidationException(String reason) {
		super(reason);
	}
	
	/**
	 * Creates an exception object with the given reason & exception object.
	 *
	 * @param reason
	 * @param e - Throwable to log
	 */
	public CLIConnectionValidationException(String reason, Throwable e) {
		super(reason, e);
	}
}
