/*
 * Subclass of XSBException, outside the StorageException hierarchy, whose four constructors pass
 * their arguments straight to the matching parent constructors without setting params or storage
 * and server names.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class SiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -4576438869869734835L;
	
	public SiteDoesNotExistException(String id, RuntimeException nestedException) {
		super(id, nestedException);
	}
	public SiteDoesNotExistException() {
		super();
	}

	public SiteDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public SiteDoesNotExistException(String message) {
		super(message);
	}
	
}
