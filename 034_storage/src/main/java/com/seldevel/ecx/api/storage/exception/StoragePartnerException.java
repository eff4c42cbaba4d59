/*
 * An XSBException subtype whose message-plus-cause constructor records the storage name taken from
 * a StorageException cause, or an empty string otherwise, as a parameter.
 */
package com.seldevel.ecx.api.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.syncsort.dp.xsb.commons.XSBException;

public class StoragePartnerException extends XSBException {
	private static final long serialVersionUID = 8690576145616454366L;

	public StoragePartnerException(String message, Throwable cause) {
		super(message, cause);
		
		String storageName;
		
		if (cause instanceof StorageException) {
			storageName = ((StorageException) cause).getStorageName();
		} else {
			storageName = "";
		}
		
		// The second parameter is the cause's message text rather than the cause object, so cause
		// must not be null here.
		super.setParams(new Object[] {storageName, cause.getMessage() });
	}

	public StoragePartnerException() {};
	
	public StoragePartnerException(String message) {
		super(message);
	}

}
