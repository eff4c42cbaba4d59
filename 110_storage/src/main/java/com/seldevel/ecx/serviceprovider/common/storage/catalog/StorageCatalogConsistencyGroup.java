/*
 * Catalog record for a consistency group that adds the group's storage identifier and an
 * incremental flag to the common storage catalog fields inherited from StorageCatalogObject.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class StorageCatalogConsistencyGroup extends StorageCatalogObject {

	private String storageConsistencyGroupId;
	
	/**
	 * This is a primitive flag, so it reads false until setIncremental is called.
	 */
	private boolean isIncremental;
	
	public StorageCatalogConsistencyGroup() {
		
	}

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
