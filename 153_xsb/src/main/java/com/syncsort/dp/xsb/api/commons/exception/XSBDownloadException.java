/*
 * Marks a failed download as its own XSBException subtype so callers can catch it apart; all three
 * constructors only forward to the parent.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** A download failed. */
public class XSBDownloadException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBDownloadException() {
		super();
	}

	public XSBDownloadException(String message) {
		super(message);
	}

	public XSBDownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
