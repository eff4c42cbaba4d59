/*
 * Signals a failed LUN listing; NetAppVolumeImpl.getLuns wraps the provider's XSBException in it
 * with the system name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The LUNs could not be read. */
public class NetAppGetLunException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetLunException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
