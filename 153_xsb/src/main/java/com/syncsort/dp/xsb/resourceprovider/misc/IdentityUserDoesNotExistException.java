package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.commons.XSBException;

/** The identity user asked for is not registered. */
public class IdentityUserDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public IdentityUserDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
