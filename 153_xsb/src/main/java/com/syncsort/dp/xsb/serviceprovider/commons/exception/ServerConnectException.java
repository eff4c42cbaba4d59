package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a server cannot be connected to. */
public class ServerConnectException extends XSBException {

	private static final long serialVersionUID = 1L;

	public ServerConnectException(String message) {
		super(message);
	}

	public ServerConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
