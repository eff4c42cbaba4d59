/*
 * Exception raised when a snapshot cannot be found, identified by server, volume and snapshot IDs.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class SnapshotDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5202562143036720721L;

	public SnapshotDoesNotExistException() {
	}

	public SnapshotDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public SnapshotDoesNotExistException(String message) {
		super(message);
	}

	/**
	 * For "s1", "v2" and "9" the message reads "Could not find storage snapshot with server ID s1,
	 * volume ID v2 and snapshot ID 9".
	 */
	public static SnapshotDoesNotExistException forId(String serverId, String volumeId, String snapshotId) {
		return new SnapshotDoesNotExistException("Could not find storage snapshot with server ID " + serverId + 
				", volume ID " + volumeId +
				" and snapshot ID " + snapshotId);
	}
}
