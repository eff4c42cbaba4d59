/*
 * Gives an unsupported action request its own XSBException subtype so it can be told apart from
 * other failures; the constructors only forward to the parent.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** The requested action is not supported (answered with 400). */
public class XSBUnsupportedAction extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBUnsupportedAction() {
		super();
	}

	public XSBUnsupportedAction(String message) {
		super(message);
	}

	public XSBUnsupportedAction(String message, Throwable cause) {
		super(message, cause);
	}
}
