/*
 * Exception marking a duplicate NetApp storage host, extending XSBException; each of its
 * constructors passes any message and cause directly to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageDuplicateHostException extends XSBException {

	private static final long serialVersionUID = -7800622705332894610L;

	
	public NetAppStorageDuplicateHostException() {
		super();
	}

	public NetAppStorageDuplicateHostException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetAppStorageDuplicateHostException(String message) {
		super(message);
	}
}
