/*
 * Catalog record for a storage server. Its constructors fill PluginStorageCatalogObject's fields
 * from a key, from a key and name, from a StorageServer, or by copying another catalog object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class PluginStorageCatalogServer extends PluginStorageCatalogObject {

	public PluginStorageCatalogServer() {
	}
	
	public PluginStorageCatalogServer(String primaryKey) {
		super(primaryKey);
	}

	public PluginStorageCatalogServer(String primaryKey, String name) {
		super(primaryKey, name);
	}

	/**
	 * After the superclass constructor stores the key and name, this reads the storage id, storage
	 * server id and storage type from server; a null server throws NullPointerException.
	 */
	public PluginStorageCatalogServer(String primaryKey, String name, StorageServer server) {
		super(primaryKey, name);
		this.setStorageId(server.getStorageId());
		this.setStorageServerId(server.getStorageServerId());
		this.setStorageType(server.getStorageType());
	}
	
	/**
	 * setPrimaryKey runs after setCommonProperties, so the given primaryKey is the one kept even
	 * if the copied properties also set a key.
	 */
	public PluginStorageCatalogServer(String primaryKey, StorageCatalogObject object) {
		this.setCommonProperties(object);
		this.setPrimaryKey(primaryKey);
	}

}
