package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.commons.XSBException;

/** The VM guest asked for is not registered. */
public class VmGuestDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public VmGuestDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
