/*
 * An XSBException subtype, created either without a message or with one passed to the superclass.
 */
package com.syncsort.dp.xsb.commons;

public class XSBNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBNotFoundException() {
		super();
	}

	public XSBNotFoundException(String message) {
		super(message);
	}
}
