/*
 * Gives a user that cannot be found its own XSBException subtype; the empty, message and
 * message-with-cause constructors only forward to the parent's matching constructor.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** The user does not exist (answered with 404). */
public class XSBUserDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBUserDoesNotExistException() {
		super();
	}

	public XSBUserDoesNotExistException(String message) {
		super(message);
	}

	public XSBUserDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
