/*
 * Exception built on XSBException; each constructor passes a message, and optionally a cause, to
 * the parent.
 */
package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerDoesNotExistException extends XSBException {
	private static final long serialVersionUID = -1676598537500482337L;

	public ApplicationServerDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * Takes its message from the cause, so a null cause throws NullPointerException here.
	 */
	public ApplicationServerDoesNotExistException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ApplicationServerDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
