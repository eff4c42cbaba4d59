/*
 * Exception signalling that a restore failed; its three constructors pass an optional message and
 * cause straight to XSBException.
 */
package com.seldevel.ecx.catalog.restore.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class RestoreFailedException extends XSBException {
	private static final long serialVersionUID = 1L;

	public RestoreFailedException() {
		super();
	}

	public RestoreFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public RestoreFailedException(String message) {
		super(message);
	}
}
