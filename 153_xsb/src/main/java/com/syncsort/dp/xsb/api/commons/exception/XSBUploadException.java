/*
 * Marks a failed upload as its own XSBException subtype so callers can catch it apart; all three
 * constructors only forward to the parent.
 */
package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** An upload failed. */
public class XSBUploadException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBUploadException() {
		super();
	}

	public XSBUploadException(String message) {
		super(message);
	}

	public XSBUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
