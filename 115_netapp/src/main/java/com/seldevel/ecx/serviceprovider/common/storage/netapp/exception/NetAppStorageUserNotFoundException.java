package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageUserNotFoundException extends XSBException {

	/**
	 * Keep this serialization id fixed; altering it rejects instances serialized under the
	 * previous value.
	 */
	private static final long serialVersionUID = 8624114530988835045L;

	public NetAppStorageUserNotFoundException() {
		super();
	}

	public NetAppStorageUserNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetAppStorageUserNotFoundException(String message) {
		super(message);
	}
}
