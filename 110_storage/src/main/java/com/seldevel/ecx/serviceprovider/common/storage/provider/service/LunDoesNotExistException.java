/*
 * Exception raised when a storage LUN cannot be found on a given server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class LunDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5202562143036720721L;

	public LunDoesNotExistException() {
	}

	public LunDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public LunDoesNotExistException(String message) {
		super(message);
	}

	/**
	 * For server "s1" and LUN "7" the message reads "Could not find storageLUN with server ID s1
	 * and LUN ID 7".
	 */
	public static LunDoesNotExistException forId(String serverId, String lunId) {
		return new LunDoesNotExistException("Could not find storageLUN with server ID " + serverId + " and LUN ID " + lunId);
	}
}
