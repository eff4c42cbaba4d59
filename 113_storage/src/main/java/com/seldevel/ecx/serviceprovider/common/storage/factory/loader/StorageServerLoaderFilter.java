/*
 * Predicate over storages: it passes a storage whose type equals any listed type ignoring case,
 * and passes every storage when the list is null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.List;
import java.util.function.Predicate;

public class StorageServerLoaderFilter implements Predicate<Storage>   {
	
	private final List<String> storageTypes;
	public StorageServerLoaderFilter(List<String> storageTypes) {
		this.storageTypes = storageTypes;
	}
	
	@Override
	public boolean test(Storage storage) {
		
		// An empty list, unlike null, passes nothing.
		if(storageTypes == null) return true;
		return storageTypes.stream().anyMatch(storageType -> storageType.equalsIgnoreCase(storage.getStorageType()));
		
		
	}

}
