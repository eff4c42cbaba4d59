/*
 * Catalog record for a storage consistency group that adds the storage-side group id and an
 * incremental flag to the common fields of PluginStorageCatalogObject, read and written through
 * plain accessors.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class PluginStorageCatalogConsistencyGroup extends
PluginStorageCatalogObject {
	
	private String storageConsistencyGroupId;
	/**
	 * Primitive flag, so an object that is never given a value reports false.
	 */
	private boolean isIncremental;

	public String getStorageConsistencyGroupId() {
		return storageConsistencyGroupId;
	}

	public void setStorageConsistencyGroupId(String storageConsistencyGroupId) {
		this.storageConsistencyGroupId = storageConsistencyGroupId;
	}

	public boolean isIncremental() {
		return isIncremental;
	}

	public void setIncremental(boolean isIncremental) {
		this.isIncremental = isIncremental;
	}
	


}
