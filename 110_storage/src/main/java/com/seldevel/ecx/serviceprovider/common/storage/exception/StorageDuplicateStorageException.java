/*
 * XSBException subclass, outside the StorageException hierarchy, with no state of its own; its
 * three constructors delegate directly to the matching parent constructors.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageDuplicateStorageException extends XSBException {

	private static final long serialVersionUID = 6768131025931371189L;

	public StorageDuplicateStorageException() {
		super();
	}

	public StorageDuplicateStorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageDuplicateStorageException(String message) {
		super(message);
	}

}
