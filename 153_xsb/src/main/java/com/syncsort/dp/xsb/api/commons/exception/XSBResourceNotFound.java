/*
 * Gives a missing resource its own XSBException subtype; each constructor simply forwards to the
 * parent's matching constructor, and the class adds no fields.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** The requested resource does not exist (answered with 404). */
public class XSBResourceNotFound extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBResourceNotFound() {
		super();
	}

	public XSBResourceNotFound(String message) {
		super(message);
	}

	public XSBResourceNotFound(String message, Throwable cause) {
		super(message, cause);
	}
}
