/*
 * Exception for a failed attempt to create a storage consistency group. Its constructors mirror
 * XSBException's, and forId puts the server ID into the message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class ConsistencyGroupNotCreatedException extends XSBException {

	private static final long serialVersionUID = 5202562143036720721L;

	/**
	 * Leaves the message and cause to XSBException's no-argument constructor.
	 */
	public ConsistencyGroupNotCreatedException() {
	}

	public ConsistencyGroupNotCreatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConsistencyGroupNotCreatedException(String message) {
		super(message);
	}

	public static ConsistencyGroupNotCreatedException forId(String serverId) {
		return new ConsistencyGroupNotCreatedException("Could not create storage consistency group with server ID " + serverId);
	}
}
