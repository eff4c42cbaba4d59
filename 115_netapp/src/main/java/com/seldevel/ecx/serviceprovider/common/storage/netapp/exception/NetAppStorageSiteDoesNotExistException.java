/*
 * Exception for a NetApp storage site that does not exist, extending XSBException; constructors
 * forward message and cause to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -4576438869869734835L;

	/**
	 * When a call passes a RuntimeException, Java picks this more specific overload, but it does
	 * the same as the Throwable constructor below.
	 */
	public NetAppStorageSiteDoesNotExistException(String string, RuntimeException ex) {
		super(string, ex);
	}

	public NetAppStorageSiteDoesNotExistException() {
		super();
	}

	public NetAppStorageSiteDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetAppStorageSiteDoesNotExistException(String message) {
		super(message);
	}
}
