/*
 * Unchecked, message-only XSBException whose translation key is this class name.
 */
package com.syncsort.dp.xsb.commons;

public class XSBAlreadyExistsException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBAlreadyExistsException(String message) {
		super(message);
	}
}
