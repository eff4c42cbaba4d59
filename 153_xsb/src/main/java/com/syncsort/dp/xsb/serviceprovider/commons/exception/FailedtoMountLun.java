/*
 * A distinct XSBException type for a failed LUN mount, with no state of its own.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a LUN cannot be mounted. */
public class FailedtoMountLun extends XSBException {

	private static final long serialVersionUID = 1L;

	public FailedtoMountLun(String message) {
		super(message);
	}

	/**
	 * This form also passes the underlying error on to XSBException.
	 */
	public FailedtoMountLun(String message, Throwable cause) {
		super(message, cause);
	}
}
