/*
 * An XSBException subtype thrown by XSBFilterWithOp when filters cannot be serialized or parsed.
 */
package com.syncsort.dp.xsb.commons;

public class XSBInvalidFilterException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBInvalidFilterException() {
		super();
	}

	public XSBInvalidFilterException(String message) {
		super(message);
	}
}
