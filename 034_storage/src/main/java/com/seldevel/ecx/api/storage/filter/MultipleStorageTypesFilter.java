/*
 * Storage predicate that accepts a storage whose type equals any entry of a list, ignoring case.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

import java.util.ArrayList;
import java.util.List;

public class MultipleStorageTypesFilter implements StorageFilter {

	private final List<String> matchingStorageTypes;

	public MultipleStorageTypesFilter(List<String> storageTypes) {
		this.matchingStorageTypes = storageTypes;
	}
	
	public MultipleStorageTypesFilter(){
		this(new ArrayList<String>());
	}

	@Override
	public boolean test(Storage storage) {
		// An empty list, as left by the no-argument constructor, or a null storage matches
		// nothing.
		if (matchingStorageTypes.size() == 0 
			|| storage == null) {
			return false;
		}

		return matchesStorageType(storage.getStorageType());
	}

	private boolean matchesStorageType(String desiredType) {
		for (String storageType : matchingStorageTypes) {
			// A null storage type throws NullPointerException here, while null list entries simply
			// fail to match. For example, the list ["SP", "vsnap"] accepts the type "sp".
			if (desiredType.equalsIgnoreCase(storageType)) {
				return true;
			}
		}
		return false;
	}

	List<String> getMatchingStorageTypes() {
		return matchingStorageTypes;
	}
}
