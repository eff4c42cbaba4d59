/*
 * XSBException subclass whose constructors pass straight through to the parent; the forHostname
 * factory builds one through the no-argument constructor, with no message, and carries the
 * hostname as its only params entry.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageDuplicateHostnameException extends XSBException {
	
	private static final long serialVersionUID = 5709112292691495926L;
	
	public StorageDuplicateHostnameException() {
		super();
	}
	
	public static StorageDuplicateHostnameException forHostname(String hostname) {
		StorageDuplicateHostnameException e = new StorageDuplicateHostnameException();
		e.setParams(new String[]{hostname});
		return e;
	}

	public StorageDuplicateHostnameException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageDuplicateHostnameException(String message) {
		super(message);
	}

}
