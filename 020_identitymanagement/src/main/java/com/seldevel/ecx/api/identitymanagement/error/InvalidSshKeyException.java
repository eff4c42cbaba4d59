/*
 * Exception in the XSBException hierarchy for an invalid SSH key; each constructor only forwards
 * its message and cause to the parent.
 */
package com.seldevel.ecx.api.identitymanagement.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidSshKeyException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidSshKeyException() {
		super();
	}

	public InvalidSshKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidSshKeyException(String message) {
		super(message);
	}
}
