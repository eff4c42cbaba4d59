/*
 * Gathers snapshots by asking each given server for its own list and appending them, in server
 * order, into one new list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshotLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieve the snapshot list from each of the provided servers
 *
 */
public class ServerSnapshotLoader implements StorageSnapshotLoader{

	public ServerSnapshotLoader() {
	}

	@Override
	public List<StorageSnapshot> getSnapshotsForServers(List<StorageServer> servers) {
		List<StorageSnapshot> serverSnapshots = new ArrayList<StorageSnapshot>();

		// A null server list yields an empty mutable list, just as an empty one does.
		if (null == servers) return serverSnapshots;

		for (StorageServer server : servers) {
			// Snapshots reported by several servers appear once per server, since nothing removes
			// duplicates.
			serverSnapshots.addAll(server.getStorageSnapshots());
		}

		return serverSnapshots;
	}
}
