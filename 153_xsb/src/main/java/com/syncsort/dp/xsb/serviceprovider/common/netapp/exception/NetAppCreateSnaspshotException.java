/*
 * Signals a failed snapshot creation; NetAppVolumeImpl.createSnapshot wraps the provider's
 * XSBException in it with the system name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A snapshot could not be created. */
public class NetAppCreateSnaspshotException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppCreateSnaspshotException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
