/*
 * Exception for failed NetApp storage access, built on XSBException; each constructor hands the
 * reason and optional cause straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageAccessException extends XSBException {

	private static final long serialVersionUID = 4319595032308863869L;

	public NetAppStorageAccessException(String reason) {
		super(reason);
	}

	/**
	 * Keeps the underlying failure as the cause so its stack trace stays attached.
	 */
	public NetAppStorageAccessException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public NetAppStorageAccessException() {
		super();
	}
}
