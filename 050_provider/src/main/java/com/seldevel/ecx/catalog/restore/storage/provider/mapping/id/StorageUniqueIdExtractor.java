package com.seldevel.ecx.catalog.restore.storage.provider.mapping.id;

import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

/**
 * Extracts a unique ID from a {@link Storage} object.
 */
public class StorageUniqueIdExtractor implements UniqueIdMapper.UniqueIdExtractor<Storage> {

	@Override
	public String extractUniqueId(Storage storage) {
		// Shares the "storage:" prefix with snapshot IDs, but carries only the storage ID, e.g.
		// "storage:5".
		return "storage:" + storage.getId();
	}

}
