/*
 * Signals a missing application credential; the message comes from a reason, from a cause's own
 * message, or from both given together.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationCredentialDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1023707706032109309L;

	public ApplicationCredentialDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationCredentialDoesNotExistException(Throwable cause) {
		// The cause's message is read before the super call, so a null cause throws
		// NullPointerException here.
		super(cause.getMessage(), cause);
	}

	public ApplicationCredentialDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
