package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The initiator groups could not be read. */
public class NetAppGetIGroupException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetIGroupException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
