/*
 * Raised by getSnapshotByVersionId when no snapshot of the volume has the requested version UUID;
 * it has no cause.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The snapshot does not exist. */
public class NetAppSnapshotNotFoundException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppSnapshotNotFoundException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
