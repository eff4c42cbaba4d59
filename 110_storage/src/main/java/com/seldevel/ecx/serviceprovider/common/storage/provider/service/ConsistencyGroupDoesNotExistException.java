/*
 * Exception raised when a storage consistency group cannot be found. The forId factory builds a
 * message naming both the server ID and the consistency group ID.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class ConsistencyGroupDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -5152384688467194905L;

	public ConsistencyGroupDoesNotExistException() {
	}

	public ConsistencyGroupDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConsistencyGroupDoesNotExistException(String message) {
		super(message);
	}

	/**
	 * Arguments are not checked. A null ID appears as the text "null" through string
	 * concatenation.
	 */
	public static ConsistencyGroupDoesNotExistException forId(String serverId, String cgId) {
		return new ConsistencyGroupDoesNotExistException("Could not find storage consistency group with server ID " + serverId + 
				" and consistency group ID " + cgId);
	}
}
