/*
 * Signals that the default site for an application server is missing; each constructor only
 * forwards a message and, optionally, a cause to XSBException.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerDefaultSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -6220455744490935200L;

	public ApplicationServerDefaultSiteDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationServerDefaultSiteDoesNotExistException(Throwable cause){
		// Copies the cause's message as its own, so the cause must not be null.
		super(cause.getMessage(), cause);
	}

	public ApplicationServerDefaultSiteDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
