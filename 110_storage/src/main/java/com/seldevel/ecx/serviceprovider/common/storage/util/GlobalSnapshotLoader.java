package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshotLoader;

import java.util.Collections;
import java.util.List;

/**
 * Retrieve the snapshot list from a global list of snapshots
 * instead of examining all servers to determine what snapshots currently exist.
 *
 */
public class GlobalSnapshotLoader implements StorageSnapshotLoader{

	public GlobalSnapshotLoader() {
	}

	/**
	 * Only the first server is ever queried, because every server exposes the same global snapshot
	 * list. The other servers in the list are never consulted.
	 */
	@Override
	public List<StorageSnapshot> getSnapshotsForServers(List<StorageServer> servers) {
		// Null or empty input yields an immutable empty list, so callers must not add to the
		// result.
		if (null == servers || servers.isEmpty()) return Collections.emptyList();

		/**
		 * Since the snapshot loader has an overall global snapshot list for storage, we can query any of the servers.
		 * Here, we use the first server in the parameter list.
		 */

		List<StorageSnapshot> allGlobalSnapshots = servers.get(0).getStorageSnapshots();

		return allGlobalSnapshots;
	}
}
