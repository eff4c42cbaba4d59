/*
 * Signals a missing application server site; each constructor passes a message, with or without a
 * cause, on to XSBException.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -7385326742415298090L;

	public ApplicationServerSiteDoesNotExistException(String reason) {
		super(reason);
	}

	public ApplicationServerSiteDoesNotExistException(Throwable cause){
		// Reuses the cause's message, so a null cause throws NullPointerException.
		super(cause.getMessage(), cause);
	}

	public ApplicationServerSiteDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
