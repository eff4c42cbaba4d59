package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A clone volume could not be split from its parent. */
public class NetAppSplitCloneVolumeException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppSplitCloneVolumeException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
