package com.syncsort.dp.xsb.resourceprovider.misc;

import com.syncsort.dp.xsb.commons.XSBException;

/** The NetApp storage asked for is not registered. */
public class NetappDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public NetappDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
