/*
 * Identifies a storage server by fixed type, storage ID and server ID, and keeps lookup keys
 * instead of live objects. getStorage and getStorageServer resolve those keys through a
 * StorageContext, so setStorage and setStorageServer must be called before they return anything
 * meaningful.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;

/**
 * The Server class represents a storage server involved in the recovery job.
 */
public class Server implements RecoveryPoint.StorageBacked {

    /**
     * The three identifiers are fixed at construction.
     */
    private final String storageType;
    private final String storageId;
    private final String storageServerId;

	private String name;
	/**
	 * The keys stay null until the matching setter runs; lookups pass them to the context
	 * unchanged.
	 */
	private String storageKey;
	private String storageServerKey;

	public Server(String storageType, String storageId, String storageServerId) { 
		this.storageType = storageType;
		this.storageId = storageId;
		this.storageServerId = storageServerId;
	}
	
	/**
	 * Copies the identifiers and at once records the server's key and name.
	 */
	public Server(StorageServer server) {
		this.storageType = server.getStorageType();
		this.storageId = server.getStorageId();
		this.storageServerId = server.getStorageServerId();
		setStorageServer(server);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getStorageType() {
		return storageType;
	}

	@Override
	public String getStorageId() {
		return storageId;
	}

	@Override
	public String getStorageServerId() {
		return storageServerId;
	}

	public Storage getStorage(StorageContext sc) {
		return sc.getStorage(storageKey);
	}

	public String getStorageKey() {
		return storageKey;
	}

	@Override
	public void setStorage(Storage storage) {
		storageKey = storage.getKey();		
	}

	/**
	 * Resolved through the context on each call rather than cached here.
	 */
	public StorageServer getStorageServer(StorageContext sc) {
		return sc.getStorageServer(storageServerKey);
	}

	public String getStorageServerKey() {
		return storageServerKey;
	}

	@Override
	public void setStorageServer(StorageServer server) {
		this.storageServerKey = server.getKey();
		// Setting the server also replaces any name set earlier with the server's own name.
		setName(server.getName());
	}	    
}
