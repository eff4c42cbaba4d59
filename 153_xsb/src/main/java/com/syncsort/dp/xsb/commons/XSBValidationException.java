/*
 * An XSBException subtype, created either without a message or with one passed to the superclass.
 */
package com.syncsort.dp.xsb.commons;

public class XSBValidationException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBValidationException() {
		super();
	}

	public XSBValidationException(String message) {
		super(message);
	}
}
