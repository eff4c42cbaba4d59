/*
 * Exception for a failed NetApp storage login, extending XSBException; constructors forward the
 * message and cause to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageLoginException extends XSBException {

	private static final long serialVersionUID = -3213497719383570552L;

	public NetAppStorageLoginException() {
		super();
	}

	public NetAppStorageLoginException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetAppStorageLoginException(String message) {
		super(message);
	}
}
