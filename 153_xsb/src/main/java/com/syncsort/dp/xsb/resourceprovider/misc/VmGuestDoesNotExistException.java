package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.commons.XSBNotFoundException;

/** The VM guest asked for is not registered. */
public class VmGuestDoesNotExistException extends XSBNotFoundException {

	private static final long serialVersionUID = 1L;

	public VmGuestDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
