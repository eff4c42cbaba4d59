/*
 * A distinct XSBException type for a missing safeguarded pool, which can be caught apart from
 * other XSBException errors.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when no safeguarded pool is found. */
public class SafeGuardedPoolNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Message-only form; the other constructor also passes a cause.
	 */
	public SafeGuardedPoolNotFoundException(String message) {
		super(message);
	}

	public SafeGuardedPoolNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
