package com.syncsort.dp.xsb.serviceprovider.common.netapp.exception;

/** A LUN could not be mapped: no initiator group holds the host's initiators. */
public class NetAppMapLunNoHostException extends NetAppMapLunException {

	private static final long serialVersionUID = 1L;

	public NetAppMapLunNoHostException(String netAppName, String message, Throwable cause, String lunName, String initiator) {
		super(netAppName, message, cause, lunName, initiator);
	}
}
