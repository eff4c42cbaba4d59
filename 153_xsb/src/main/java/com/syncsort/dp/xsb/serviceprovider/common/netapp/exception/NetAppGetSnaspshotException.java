/*
 * Signals a failed snapshot listing; NetAppVolumeImpl.getSnapshots, and through it
 * getSnapshotByVersionId, wraps provider errors in it.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The snapshots could not be read. */
public class NetAppGetSnaspshotException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetSnaspshotException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
