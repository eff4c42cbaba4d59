/*
 * Gives a request that lacks a session id its own XSBException subtype; the empty, message and
 * message-with-cause constructors only forward to the parent.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** The request carries no session id (answered with 401). */
public class MissingSessionIdException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MissingSessionIdException() {
		super();
	}

	public MissingSessionIdException(String message) {
		super(message);
	}

	public MissingSessionIdException(String message, Throwable cause) {
		super(message, cause);
	}
}
