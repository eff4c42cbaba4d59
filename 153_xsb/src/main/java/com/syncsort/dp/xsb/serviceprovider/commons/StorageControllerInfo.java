/*
 * Set once in the constructor and never changed; storageType may be null or any string, since
 * nothing here checks it.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

/**
 * A storage server by id and storage type.
 */
public class StorageControllerInfo {

	private final String storageId;
	private final String storageType;

	public StorageControllerInfo(String storageId, String storageType) {
		this.storageId = storageId;
		this.storageType = storageType;
	}

	public String getStorageId() {
		return storageId;
	}

	public String getStorageType() {
		return storageType;
	}
}
