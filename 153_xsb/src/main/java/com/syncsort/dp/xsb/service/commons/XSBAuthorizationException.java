/*
 * Unchecked permission failure; the no-argument form uses the fixed message "Not authorized".
 */
package com.syncsort.dp.xsb.service.commons;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The current user lacks a permission.
 */
public class XSBAuthorizationException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBAuthorizationException() {
		super("Not authorized");
	}

	public XSBAuthorizationException(String message) {
		super(message);
	}

	public XSBAuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
