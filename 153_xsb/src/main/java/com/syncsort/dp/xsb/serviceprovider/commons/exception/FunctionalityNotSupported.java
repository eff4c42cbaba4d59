package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a function is not supported by the target. */
public class FunctionalityNotSupported extends XSBException {

	private static final long serialVersionUID = 1L;

	public FunctionalityNotSupported(String message) {
		super(message);
	}

	public FunctionalityNotSupported(String message, Throwable cause) {
		super(message, cause);
	}
}
