/*
 * Reports a failed LUN mapping and also records the LUN name and an initiator value;
 * NetAppMapLunNoHostException extends it for the no-matching-group case.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A LUN could not be mapped to an initiator group. */
public class NetAppMapLunException extends NetAppException {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the LUN whose mapping failed.
	 */
	private final String lunName;
	/**
	 * NetAppIGroupImpl.mapLun leaves this null; NetAppLunImpl.mapLun stores its name argument
	 * here.
	 */
	private final String initiator;

	public NetAppMapLunException(String netAppName, String message, Throwable cause, String lunName, String initiator) {
		super(netAppName, message, cause);
		this.lunName = lunName;
		this.initiator = initiator;
	}

	public String getLunName() {
		return lunName;
	}

	public String getInitiator() {
		return initiator;
	}
}
