/*
 * An XSBException subtype built from a message, alone or with the underlying cause, both handed to
 * the superclass.
 */
package com.syncsort.dp.xsb.commons;

public class XSBInvalidPropertyException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBInvalidPropertyException(String message) {
		super(message);
	}

	public XSBInvalidPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
