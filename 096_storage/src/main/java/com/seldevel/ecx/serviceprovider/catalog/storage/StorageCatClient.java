package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

/**
 * Wraps the storage session and server together with the catalog provider id
 * and the path builder used to list objects and output catalog objects
 */
public class StorageCatClient {

	/**
	 * One path builder per client, used for every catalog object built through it.
	 */
	private final StoragePathBuilder pathBuilder = new StoragePathBuilder();

	private StorageSession storageSession;
	private StorageServer storageSever;
	/**
	 * Null until setCatProvId is called; GetVolume reads it to persist objects and to log, so set
	 * it before cataloging.
	 */
	private CatalogProviderId catProvId;

	public StorageCatClient(StorageSession storageSession, StorageServer storageServer) {
		this.storageSession = storageSession;
		this.storageSever = storageServer;
	}

	public StorageServer getStorageServer() {
		return storageSever;
	}


	public CatalogProviderId getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(CatalogProviderId catProvId) {
		this.catProvId = catProvId;
	}

	public StorageSession getStorageSession() {
		return storageSession;
	}

	public StoragePathBuilder getPathBuilder() {
		return pathBuilder;
	}

}
