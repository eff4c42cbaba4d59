/*
 * Signals a blank password, extending XSBException with constructors for no message, a message, or
 * a message and cause.
 */
package com.seldevel.ecx.api.security.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBPasswordCannotBeBlankException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBPasswordCannotBeBlankException() {
		super();
	}

	public XSBPasswordCannotBeBlankException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public XSBPasswordCannotBeBlankException(String msg) {
		super(msg);
	}
}
