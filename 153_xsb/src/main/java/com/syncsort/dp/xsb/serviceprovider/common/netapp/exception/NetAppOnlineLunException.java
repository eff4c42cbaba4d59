/*
 * Reports that a LUN could not be brought online; NetAppLunImpl.online raises it and keeps the
 * LUN's name.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A LUN could not be brought online. */
public class NetAppOnlineLunException extends NetAppException {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the LUN that stayed offline, readable through getLunName.
	 */
	private final String lunName;

	public NetAppOnlineLunException(String netAppName, String message, Throwable cause, String lunName) {
		super(netAppName, message, cause);
		this.lunName = lunName;
	}

	public String getLunName() {
		return lunName;
	}
}
