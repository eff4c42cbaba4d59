/*
 * Raised for failed volume lookups, volume resizes and the name check before a clone, each
 * wrapping the provider's XSBException.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The volumes could not be read. */
public class NetAppGetVolumeException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetVolumeException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
