package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** No session belongs to the given session id (answered with 401). */
public class InvalidSessionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidSessionException() {
		super();
	}

	public InvalidSessionException(String message) {
		super(message);
	}

	public InvalidSessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
