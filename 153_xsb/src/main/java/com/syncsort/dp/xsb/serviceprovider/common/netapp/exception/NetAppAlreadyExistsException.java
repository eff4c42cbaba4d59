package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The object to create already exists on the NetApp storage system. */
public class NetAppAlreadyExistsException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppAlreadyExistsException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
