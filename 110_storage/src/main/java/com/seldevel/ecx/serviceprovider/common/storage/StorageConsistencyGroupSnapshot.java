/*
 * Defines one snapshot of a consistency group in the path tree: its catalog record, the per-volume
 * snapshots found with caller parameters, and removal of the whole snapshot, each able to fail
 * with a connection or operation exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;

import java.util.List;

public interface StorageConsistencyGroupSnapshot extends StoragePathObject {

	public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject();

	public List<StorageSnapshot> getVolumeSnapshots(StorageParams params) throws StorageConnectionException, StorageSnapshotGetException;

	public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException;

}
