package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

/**
 * This exception is thrown when reading from a storage provider times out.
 *
 */
public class StorageReadTimeoutException extends StorageConnectionException {

	private static final long serialVersionUID = -1975599511993089640L;

	/**
	 * Empty, not null, by default; the constructors taking names or Storage/StorageServer and
	 * withName overwrite them, and the getters below return these fields.
	 */
	private String storageName = "";
	private String serverName = "";

	public StorageReadTimeoutException(String message) {
		super(message);
	}
	
	/**
	 * Fixed message text; the given name becomes the only message parameter.
	 */
	public static StorageReadTimeoutException withName(String name, Throwable cause) {
        StorageReadTimeoutException e = new StorageReadTimeoutException("Read timeout from storage", cause);
        e.setParams(new Object[]{name});
        e.storageName = name;
        return e;
    }



    public StorageReadTimeoutException(String msg, Throwable e) {
		super(msg,e);
	}


	public StorageReadTimeoutException(Storage storage, StorageServer server, String message,	Throwable e) {
		super(message,e);
		// Only the storage name goes into the message parameters, and only when storage is
		// non-null; the server name is kept for getServerName alone.
		if (storage != null) {
			this.storageName = storage.getName();
			super.setParams(new Object[]{this.storageName});
		}
		if (server != null) {
			this.serverName = server.getName();
		}
	}

	public StorageReadTimeoutException(String storageNamee, String storageServerName, String message, Throwable e) {
		super(storageNamee, storageServerName, message, e);
		// just set the storage name as message parameter
		super.setParams(new Object[]{storageNamee});
		this.storageName = storageNamee;
		this.serverName = storageServerName;
	}

	/**
	 * Fetch the Storage name
	 */
	@Override
	public String getStorageName() {
		// Returns this class's field, which stays empty unless a constructor or withName set
		// it.
		return this.storageName;
	}

	/**
	 * Fetch the storage server name
	 */
	@Override
	public String getServerName() {
		return this.serverName;
	}

}
