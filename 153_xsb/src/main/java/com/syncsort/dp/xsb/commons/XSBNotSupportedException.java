/*
 * An XSBException subtype, created either without a message or with one passed to the superclass.
 */
package com.syncsort.dp.xsb.commons;

public class XSBNotSupportedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBNotSupportedException() {
		super();
	}

	public XSBNotSupportedException(String message) {
		super(message);
	}
}
