/*
 * Connection exception for a timeout. It keeps its own storage and server names, and its
 * overridden getters return those names.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConnectionTimeoutException extends StorageConnectionException {

	private static final long serialVersionUID = 6342007217926007734L;
	/**
	 * These fields shadow the parent's private fields of the same names, and the getters below
	 * read only these. Both start empty, and the one- and two-argument constructors leave them
	 * empty.
	 */
	private String storageName = "";
	private String serverName = "";

	public StorageConnectionTimeoutException(String message) {
		super(message);
	}
	
	public static StorageConnectionTimeoutException withName(String name, Throwable cause) {
		StorageConnectionTimeoutException e = new StorageConnectionTimeoutException("Timeout in connecting to storage", cause);
		e.setParams(new Object[] {name});
		e.storageName = name;
		return e;
	}

	public StorageConnectionTimeoutException(String message, Throwable e) {
		super(message, e);
	}

	public StorageConnectionTimeoutException(Storage storage, StorageServer server, String message, Throwable e) {
		super(message, e);
		if (storage != null) {
			this.storageName = storage.getName();
			super.setParams(new Object[] {storageName});
		}
		if (server != null) {
			this.serverName = server.getName();
		}
	}
	
	public StorageConnectionTimeoutException(String storageName, String storageServerName, String message, Throwable e) {
		super(storageName, storageServerName, message, e);
		// Unlike the Storage-based constructor, these assignments have no null check. Null
		// arguments therefore make the getters return null rather than an empty string.
		this.storageName = storageName;
		this.serverName = storageServerName;
		super.setParams(new Object[] {storageName});
	}
	
	@Override
	public String getStorageName() {
		return this.storageName;
	}
	
	@Override
	public String getServerName() {
		return this.serverName;
	}
}
