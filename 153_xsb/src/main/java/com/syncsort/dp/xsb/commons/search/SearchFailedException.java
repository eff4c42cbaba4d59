/*
 * Search failure with an optional message and cause, passed unchanged to the XSBException
 * constructor of the same shape.
 */
package com.syncsort.dp.xsb.commons.search;

import com.syncsort.dp.xsb.commons.XSBException;

/** A search could not be carried out. */
public class SearchFailedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public SearchFailedException() {
		super();
	}

	public SearchFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
