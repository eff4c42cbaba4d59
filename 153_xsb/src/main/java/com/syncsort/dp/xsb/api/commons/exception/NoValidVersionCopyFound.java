package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** No valid copy of the version was found (answered with 404). */
public class NoValidVersionCopyFound extends XSBException {

	private static final long serialVersionUID = 1L;

	public NoValidVersionCopyFound() {
		super();
	}

	public NoValidVersionCopyFound(String message) {
		super(message);
	}

	public NoValidVersionCopyFound(String message, Throwable cause) {
		super(message, cause);
	}
}
