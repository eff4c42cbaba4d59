/*
 * A distinct XSBException type for unsupported operations that only forwards its constructor
 * arguments.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when an operation is not supported. */
public class UnsupportedException extends XSBException {

	/**
	 * Explicit serial version, not derived from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public UnsupportedException(String message) {
		super(message);
	}

	public UnsupportedException(String message, Throwable cause) {
		super(message, cause);
	}
}
