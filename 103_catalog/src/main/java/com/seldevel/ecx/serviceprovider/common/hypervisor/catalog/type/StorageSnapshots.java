/*
 * Collects cloud snapshot ids and storage snapshot objects and flattens both into one ordered,
 * duplicate-free id list. Cloud ids are deduplicated as they are added, storage snapshots through
 * their equals, and merging another instance appends its contents.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderVersionCopy;

import java.util.ArrayList;
import java.util.List;

public class StorageSnapshots {

	private List<String> cloudSnapshotIds; 
	private List<HypervisorProviderVersionCopy.StorageSnapshot> storageSnapshotIds;
	
	public StorageSnapshots(){
		cloudSnapshotIds = new ArrayList<String>();
		storageSnapshotIds = new ArrayList<HypervisorProviderVersionCopy.StorageSnapshot>();
	}
	
	/**
	 * Cloud ids come first, then storage ids; mergeIds drops any id already present, so an id
	 * found in both lists appears once.
	 */
	public List<String> getAllSnapshotIds() {
		List<String> allSnapshotIds = new ArrayList<String>();
		mergeIds(allSnapshotIds, cloudSnapshotIds);
		mergeIds(allSnapshotIds, getStorageSnapshotVersionIds());
		return allSnapshotIds;
	}
	
	public void mergeSnapshotIds(StorageSnapshots source) {
		mergeIds(this.cloudSnapshotIds, source.getCloudSnapshotIds());
		// Storage snapshots from source are appended as is; repeated ids are removed only when
		// getAllSnapshotIds flattens them.
		for (HypervisorProviderVersionCopy.StorageSnapshot storageSnapshotId : source.getStorageSnapshotIds()){
			storageSnapshotIds.add(storageSnapshotId);
		}
	}
	
	/**
	 * contains keeps target free of repeats and preserves first-seen order; the cost grows with
	 * target size times source size.
	 */
	private void mergeIds(List<String> target, List<String> source) {
		for (String sourceId : source) {
			if (!target.contains(sourceId)){
				target.add(sourceId);
			}
		}
	}
	
	/**
	 * Takes snapshotVersionId when present, else storageSnapshotId, and skips snapshots where both
	 * are null; e.g. (v1, s1) gives v1 and (null, s2) gives s2.
	 */
	private List<String> getStorageSnapshotVersionIds(){
		List<String> storageSnapshotVersionIds = new ArrayList<String>();
		for (HypervisorProviderVersionCopy.StorageSnapshot snapshot : storageSnapshotIds){
			if (snapshot.getSnapshotVersionId() != null){
				storageSnapshotVersionIds.add(snapshot.getSnapshotVersionId());
			} else if (snapshot.getStorageSnapshotId() != null){
				storageSnapshotVersionIds.add(snapshot.getStorageSnapshotId());
			}
		}
		return storageSnapshotVersionIds;
	}
	
	public void addCloudSnapshotId(String cloudSnapshotId) {
		if (!cloudSnapshotIds.contains(cloudSnapshotId)) {
			cloudSnapshotIds.add(cloudSnapshotId);
		}
	}
	
	/**
	 * The duplicate check relies on StorageSnapshot's equals; without an override only the same
	 * instance counts as a repeat.
	 */
	public void addStorageSnapshotId(HypervisorProviderVersionCopy.StorageSnapshot storageSnapshotId) {
		if (!storageSnapshotIds.contains(storageSnapshotId)) {
			storageSnapshotIds.add(storageSnapshotId);
		}
	}
	
	/**
	 * Returns the live list, so callers that modify it change this object.
	 */
	public List<String> getCloudSnapshotIds() {
		return cloudSnapshotIds;
	}

	public List<HypervisorProviderVersionCopy.StorageSnapshot> getStorageSnapshotIds() {
		return storageSnapshotIds;
	}
}
