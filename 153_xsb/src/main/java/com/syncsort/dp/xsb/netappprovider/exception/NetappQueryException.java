package com.syncsort.dp.xsb.netappprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** A request to a NetApp storage system failed or gave an error answer. */
public class NetappQueryException extends XSBException {

	private static final long serialVersionUID = 1L;

	public NetappQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
