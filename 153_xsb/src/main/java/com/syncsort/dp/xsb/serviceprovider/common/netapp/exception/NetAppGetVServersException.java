package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The vservers (SVMs) could not be read. */
public class NetAppGetVServersException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetVServersException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
