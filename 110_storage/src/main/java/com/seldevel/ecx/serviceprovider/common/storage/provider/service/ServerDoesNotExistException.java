/*
 * Exception raised when a storage server cannot be found by its ID.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class ServerDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5202562143036720721L;

	public ServerDoesNotExistException() {
	}

	public ServerDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerDoesNotExistException(String message) {
		super(message);
	}

	/**
	 * For id "s1" the message reads "Could not find storage server with ID s1". A null id shows as
	 * "null".
	 */
	public static ServerDoesNotExistException forId(String id) {
		return new ServerDoesNotExistException("Could not find storage server with ID " + id);
	}
}
