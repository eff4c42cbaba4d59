package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The NetApp storage system could not be read. */
public class NetAppGetNetAppException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetNetAppException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
