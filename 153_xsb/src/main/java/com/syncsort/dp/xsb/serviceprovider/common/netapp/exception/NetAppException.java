package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/**
 * A failure reported for a NetApp storage system: its name and the system's own message.
 */
public class NetAppException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String netAppName;

	public NetAppException(String netAppName, String message, Throwable cause) {
		super(message, cause);
		this.netAppName = netAppName;
	}

	public String getNetAppName() {
		return netAppName;
	}

	public String getNetAppMessage() {
		return getMessage();
	}
}
