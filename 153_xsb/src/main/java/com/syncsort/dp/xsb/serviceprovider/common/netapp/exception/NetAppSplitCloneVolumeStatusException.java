package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The split status of a clone volume could not be read. */
public class NetAppSplitCloneVolumeStatusException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppSplitCloneVolumeStatusException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
