package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The volume to split is not a clone. */
public class NetAppSplitCloneVolumeNotCloneException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppSplitCloneVolumeNotCloneException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
