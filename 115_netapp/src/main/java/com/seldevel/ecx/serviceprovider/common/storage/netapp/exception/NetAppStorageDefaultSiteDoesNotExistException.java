/*
 * Exception raised when the default NetApp storage site is missing, extending XSBException; each
 * constructor forwards its message and cause unchanged to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageDefaultSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -509880052134818290L;

	
	public NetAppStorageDefaultSiteDoesNotExistException() {
		super();
	}

	public NetAppStorageDefaultSiteDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetAppStorageDefaultSiteDoesNotExistException(String message) {
		super(message);
	}
}
