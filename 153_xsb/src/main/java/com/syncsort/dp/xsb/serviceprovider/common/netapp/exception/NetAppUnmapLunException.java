/*
 * Signals a failed unmap; NetAppLunImpl.unmapLun wraps the provider's XSBException in it with the
 * system name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A LUN could not be unmapped. */
public class NetAppUnmapLunException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppUnmapLunException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
