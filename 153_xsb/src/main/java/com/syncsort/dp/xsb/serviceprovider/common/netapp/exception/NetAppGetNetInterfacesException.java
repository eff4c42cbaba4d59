package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** The network interfaces could not be read. */
public class NetAppGetNetInterfacesException extends NetAppException {

	private static final long serialVersionUID = 1L;

	public NetAppGetNetInterfacesException(String netAppName, String message, Throwable cause) {
		super(netAppName, message, cause);
	}
}
