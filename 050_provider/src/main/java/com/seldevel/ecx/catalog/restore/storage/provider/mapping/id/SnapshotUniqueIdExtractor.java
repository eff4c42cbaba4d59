/*
 * Forms the unique restore point ID of a storage snapshot by joining four of its IDs in a fixed
 * order.
 */
package com.seldevel.ecx.catalog.restore.storage.provider.mapping.id;

import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;

/**
 * Extracts a unique ID from a {@link StorageSnapshot} object.
 */
public class SnapshotUniqueIdExtractor implements UniqueIdMapper.UniqueIdExtractor<StorageSnapshot> {

	@Override
	public String extractUniqueId(StorageSnapshot snapshot) {
		// Storage 5, server 2, volume 9 and snapshot 7 give storage:5-2-9-7.
		return "storage:"
				+ snapshot.getStorageId()
				+ "-"
				+ snapshot.getStorageServerId()
				+ "-"
				+ snapshot.getVolumeId()
				+ "-"
				+ snapshot.getId();
	}
}
