package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** No session could be opened on the NetApp storage system. */
public class NetAppCreateSessionException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppCreateSessionException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
