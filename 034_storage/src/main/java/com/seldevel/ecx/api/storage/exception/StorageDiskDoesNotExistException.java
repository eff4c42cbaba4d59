/*
 * An XSBException subtype whose message-plus-cause constructor also records two parameters: the
 * storage name taken from the cause, and the cause itself.
 */
package com.seldevel.ecx.api.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.syncsort.dp.xsb.commons.XSBException;

public class StorageDiskDoesNotExistException extends XSBException {
	private static final long serialVersionUID = 8970007612764984201L;

	public StorageDiskDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
		
		String storageName;
		
		// Only a StorageException cause supplies a storage name. Any other cause, including null,
		// gives an empty string, so the parameters are always two entries.
		if (cause instanceof StorageException) {
			storageName = ((StorageException) cause).getStorageName();
		} else {
			storageName = "";
		}
		
		super.setParams(new Object[] {storageName, cause});
	}

	public StorageDiskDoesNotExistException() {};
	
	public StorageDiskDoesNotExistException(String message) {
		super(message);
	}

}
