/*
 * Base exception for storage operations, extending XSBException with the names of the storage and
 * storage server involved, which subclasses fill through the four-argument constructors and
 * callers read back through the two getters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.commons.XSBException;

public class StorageException extends XSBException{

	private static final long serialVersionUID = -5680194517226762348L;
	
	/**
	 * Both names default to the empty string, so the getters return "" when a message-only
	 * constructor is used or a null Storage or StorageServer is passed.
	 */
	private String storageName = "";
	private String serverName = "";
	

	public StorageException(String message) {
		super(message);
	}
	
	public StorageException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public StorageException(String storageName, String storageServerName, String message, Throwable throwable) {
		super(message, throwable);
		this.storageName = storageName;
		this.serverName = storageServerName;
	}	
	
	public StorageException(Storage storage, StorageServer server, String message, Throwable throwable) {
		super(message, throwable);
		if(null != storage) this.storageName = storage.getName();
		if(null != server) this.serverName = server.getName();
	}
	
	public String getStorageName() {
		return storageName;
	}
	
	public String getStorageServerName() {
		return serverName;
	}
}
