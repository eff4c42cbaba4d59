package com.seldevel.ecx.api.storage.domain;

/**
 * Body of a volume create: name, size and the pools to create it in.
 */
public class StorageCreateVolumeRequest {

	private String name;
	private long size;
	private String[] storagePoolIds;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String[] getStoragePoolIds() {
		return storagePoolIds;
	}

	public void setStoragePoolIds(String[] storagePoolIds) {
		this.storagePoolIds = storagePoolIds;
	}
}
