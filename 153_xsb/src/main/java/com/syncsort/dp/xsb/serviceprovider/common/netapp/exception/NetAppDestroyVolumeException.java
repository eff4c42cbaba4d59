/*
 * Signals a failed volume removal; NetAppVolumeImpl.destroy wraps the provider's XSBException in
 * it with the system name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A volume could not be destroyed. */
public class NetAppDestroyVolumeException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppDestroyVolumeException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
