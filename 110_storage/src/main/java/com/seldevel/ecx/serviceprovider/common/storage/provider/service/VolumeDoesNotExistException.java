/*
 * Exception raised when a storage volume cannot be found on a given server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class VolumeDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5202562143036720721L;

	public VolumeDoesNotExistException() {
	}

	public VolumeDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public VolumeDoesNotExistException(String message) {
		super(message);
	}

	/**
	 * For server "s1" and volume "v2" the message reads "Could not find storage volume with server
	 * ID s1 and volume ID v2".
	 */
	public static VolumeDoesNotExistException forId(String serverId, String volumeId) {
		return new VolumeDoesNotExistException("Could not find storage volume with server ID " + serverId + " and volume ID " + volumeId);
	}
}
