/*
 * Exception for an internal storage failure. It is typed as a StorageConnectionException, so any
 * handler of that type also catches it. Its four constructors pass a message, names or Storage and
 * StorageServer objects, and a cause straight to the parent.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageInternalException extends StorageConnectionException {

	private static final long serialVersionUID = 2L;

	public StorageInternalException(Storage storage, StorageServer server, String message, Throwable nested) {
		super(storage, server, message, nested);
	}
	
	public StorageInternalException(String msg, Throwable nested) {
        super(msg, nested);
    }

	public StorageInternalException(String storageName, String serverName, String message, Throwable nested) {
		super(storageName, serverName, message, nested);
	}

	public StorageInternalException(String msg) {
		super(msg);
	}

}
