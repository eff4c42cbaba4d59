/*
 * Raised by NetAppImpl.getVolume when the provider returns no volume for the name; it has no
 * cause.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The volume does not exist. */
public class NetAppVolumeNotFoundException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppVolumeNotFoundException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
