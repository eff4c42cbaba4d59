/*
 * Raised when a catalog read, update or delete matches no object; the catalog controllers'
 * exception handler maps it to 404.
 */
package com.syncsort.dp.xsb.api.endeavour.catalog.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** A catalog read found nothing. */
public class XSBEmptyResultException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBEmptyResultException(String message) {
		super(message);
	}
}
