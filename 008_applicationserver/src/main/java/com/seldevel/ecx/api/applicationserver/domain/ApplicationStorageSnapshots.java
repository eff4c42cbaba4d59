/*
 * Collects the snapshot identifiers of an application from two sources, plain cloud snapshot id
 * strings and StorageSnapshot objects, and combines them across instances. getAllSnapshotIds
 * builds a new list each call: the cloud ids first, then one id per storage snapshot, dropping any
 * id already present. mergeSnapshotIds folds another instance in, skipping duplicate cloud ids but
 * appending every storage snapshot as is.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.application.versioncopy.StorageSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ApplicationStorageSnapshots {
	private List<String> cloudSnapshotIds = new ArrayList<String>();
	private List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
	
	public ApplicationStorageSnapshots() {}
	
	public List<String> getAllSnapshotIds(){
		List<String> allSnapshotIds = new ArrayList<String>();
		mergeIds(allSnapshotIds, cloudSnapshotIds);
		mergeIds(allSnapshotIds, getStorageSnapshotReplicationIds());
		return allSnapshotIds;
	}

	public void mergeSnapshotIds(ApplicationStorageSnapshots applicationSnapshots) {
		mergeIds(this.cloudSnapshotIds, applicationSnapshots.getCloudSnapshotIds());
		for (StorageSnapshot storageSnapshot: applicationSnapshots.getStorageSnapshots()) {
			this.storageSnapshots.add(storageSnapshot);
		}
	}

	/**
	 * Adds each source id not yet in the target, so order is kept and the first occurrence wins;
	 * contains is a linear scan, so cost grows with the product of both list sizes.
	 */
	private void mergeIds(List<String> targetIds, List<String> sourceIds) {
		for (String sourceId : sourceIds) {
			if (!targetIds.contains(sourceId)) {
				targetIds.add(sourceId);
			}
		}
	}

	private List<String> getStorageSnapshotReplicationIds(){
		List<String> storageSnapshotReplicationIds = new ArrayList<String>();
		for (StorageSnapshot storageSnapshot: storageSnapshots){
			// The replication id takes precedence; the snapshot id is used only when it is null,
			// and a snapshot with both null contributes nothing.
			if (storageSnapshot.getReplicationId() != null){
				storageSnapshotReplicationIds.add(storageSnapshot.getReplicationId());
			} else {
				if (storageSnapshot.getSnapshotId() != null){
					storageSnapshotReplicationIds.add(storageSnapshot.getSnapshotId());
				}
			}
		}

		return storageSnapshotReplicationIds;
	}

	public void addCloudSnapshotId(String cloudSnapshotId) {
		if (!cloudSnapshotIds.contains(cloudSnapshotId)){
			this.cloudSnapshotIds.add(cloudSnapshotId);
		}
	}

	public void addStorageSnapshot(StorageSnapshot storageSnapshot) {
		// Duplicates are judged by StorageSnapshot.equals, so whether two objects count as the
		// same depends on that class.
		if (!storageSnapshots.contains(storageSnapshot)){
			this.storageSnapshots.add(storageSnapshot);
		}
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list change this object's state.
	 */
	public List<String> getCloudSnapshotIds() {
		return cloudSnapshotIds;
	}

	public List<StorageSnapshot> getStorageSnapshots() {
		return storageSnapshots;
	}

}
