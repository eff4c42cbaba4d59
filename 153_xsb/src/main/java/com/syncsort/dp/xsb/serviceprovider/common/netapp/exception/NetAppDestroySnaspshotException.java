/*
 * Signals a failed snapshot removal; NetAppVolumeImpl.destroySnapshot wraps the provider's
 * XSBException in it with the system name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A snapshot could not be destroyed. */
public class NetAppDestroySnaspshotException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppDestroySnaspshotException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
