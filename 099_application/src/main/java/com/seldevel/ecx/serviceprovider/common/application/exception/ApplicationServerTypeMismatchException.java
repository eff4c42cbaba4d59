/*
 * Exception built on XSBException whose constructors forward a message, and optionally a cause, to
 * the parent.
 */
package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerTypeMismatchException extends XSBException {
	private static final long serialVersionUID = -1676598537500482337L;

	public ApplicationServerTypeMismatchException(String reason) {
		super(reason);
	}

	/**
	 * Copies the cause's message as its own, so a null cause fails with NullPointerException.
	 */
	public ApplicationServerTypeMismatchException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ApplicationServerTypeMismatchException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
