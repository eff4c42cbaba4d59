package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a URL for a resource cannot be built. */
public class URLCreationFailedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public URLCreationFailedException(String message) {
		super(message);
	}

	public URLCreationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
