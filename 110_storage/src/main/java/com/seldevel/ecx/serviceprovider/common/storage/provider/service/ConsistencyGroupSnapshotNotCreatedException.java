/*
 * Exception for a failed attempt to create a snapshot of a storage consistency group. The forId
 * factory builds the message from a server ID.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class ConsistencyGroupSnapshotNotCreatedException extends XSBException {

	private static final long serialVersionUID = -2051886075300954009L;

	public ConsistencyGroupSnapshotNotCreatedException() {
	}

	public ConsistencyGroupSnapshotNotCreatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConsistencyGroupSnapshotNotCreatedException(String message) {
		super(message);
	}

	/**
	 * Only the server ID identifies the failure. No consistency group or snapshot ID goes into the
	 * message.
	 */
	public static ConsistencyGroupSnapshotNotCreatedException forId(String serverId) {
		return new ConsistencyGroupSnapshotNotCreatedException("Could not create storage consistency group snapshot with server ID " + serverId);
	}
}
