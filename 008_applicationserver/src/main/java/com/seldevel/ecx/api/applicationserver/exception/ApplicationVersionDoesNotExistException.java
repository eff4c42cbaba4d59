/*
 * Signals a missing application version, built from a reason, a cause, or both.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationVersionDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 4105508856086988228L;

	public ApplicationVersionDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationVersionDoesNotExistException(Throwable cause) {
		// Takes its message from the cause; a null cause throws NullPointerException before the
		// super call.
		super(cause.getMessage(), cause);
	}

	public ApplicationVersionDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
