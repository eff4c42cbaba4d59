/*
 * Storage predicate that matches a single storage type, ignoring case.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

public class StorageTypeFilter  implements StorageFilter {

	private final String storageType;
	
	public StorageTypeFilter(String storageType) {
		this.storageType = storageType;
	}

	@Override
	public boolean test(Storage storage) {
		// A null storage or storage type throws NullPointerException, while a null configured type
		// just fails to match.
		return storage.getStorageType().equalsIgnoreCase(storageType);
	}

}
