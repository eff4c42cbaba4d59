/*
 * Signals a missing application disk, built from a reason text, a wrapped cause, or both.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationDiskDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 6884899642867291925L;

	public ApplicationDiskDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationDiskDoesNotExistException(Throwable cause) {
		// The wrapped cause's message becomes this exception's message; a null cause fails with
		// NullPointerException.
		super(cause.getMessage(), cause);
	}

	public ApplicationDiskDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
