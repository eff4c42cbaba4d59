/*
 * Signals a failed volume clone; NetAppVolumeImpl.clone wraps the provider's XSBException in it,
 * keeping the system name and message.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A volume could not be cloned. */
public class NetAppCloneVolumeException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppCloneVolumeException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
