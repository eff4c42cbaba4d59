package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConnectionException extends StorageException {

	private static final long serialVersionUID = -8614201455210863831L;
	/**
	 * Both names start as empty strings, not null. Only the Storage/StorageServer and
	 * name-based constructors and withName assign them.
	 */
	private String storageName = "";
	private String serverName = "";

	public StorageConnectionException(String message) {
		super(message);
	}
	
	/**
	 * Uses a fixed message and puts the storage name in param 0.
	 */
	public static StorageConnectionException withName(String name, Throwable cause) {
		StorageConnectionException e = new StorageConnectionException("Failed to connect to storage", cause);
		e.setParams(new Object[] {name});
		e.storageName = name;
		return e;
	}

	public StorageConnectionException(String message, Throwable e) {
		super(message, e);
	}

	public StorageConnectionException(Storage storage, StorageServer server, String message, Throwable e) {
		super(message, e);
		// Params receive the storage name only when storage is non-null. The server name never
		// goes into params.
		if (storage != null) {
			this.storageName = storage.getName();
			super.setParams(new Object[] {storageName});
		}
		if (server != null) {
			this.serverName = server.getName();
		}
	}
	
	public StorageConnectionException(String storageName, String storageServerName, String message, Throwable e) {
		super(storageName, storageServerName, message, e);
		super.setParams(new Object[] {storageName});
		if (storageName != null) {
			this.storageName = storageName;
		}
		if (storageServerName != null) {
			this.serverName = storageServerName;
		}
	}
	
	/**
	 * Returns this class's own field, not the superclass value, so it reflects only the
	 * Storage/StorageServer and name-based constructors and withName.
	 */
	@Override
	public String getStorageName() {
		return this.storageName;
	}
	
	public String getServerName() {
		return this.serverName;
	}
}
