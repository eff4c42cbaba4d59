/*
 * Gets, deletes and lists snapshots, lists those of one volume, and creates a named snapshot for a
 * volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface SnapshotClient {
	Snapshot getSnapshot(String id);
	void delete(String id);
	List<? extends Snapshot> getSnapshots();
	List<? extends Snapshot> getSnapshotsForVolume(String id);
	Snapshot createSnapshotsForVolume(String id, String name);
}
