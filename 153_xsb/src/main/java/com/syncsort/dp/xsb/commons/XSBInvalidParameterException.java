/*
 * An XSBException subtype built only from a message, which it hands to its superclass.
 */
package com.syncsort.dp.xsb.commons;

public class XSBInvalidParameterException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBInvalidParameterException(String message) {
		super(message);
	}
}
