package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a storage controller has less free space than its quota allows. */
public class StorageQuotaExceeded extends XSBException {

	private static final long serialVersionUID = 1L;

	public StorageQuotaExceeded(String message) {
		super(message);
	}

	public StorageQuotaExceeded(String message, Throwable cause) {
		super(message, cause);
	}
}
