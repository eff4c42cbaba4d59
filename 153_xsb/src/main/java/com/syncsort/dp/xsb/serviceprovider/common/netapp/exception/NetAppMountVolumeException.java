package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A volume could not be mounted into the namespace. */
public class NetAppMountVolumeException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppMountVolumeException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
