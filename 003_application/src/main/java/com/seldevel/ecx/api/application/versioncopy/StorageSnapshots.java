/*
 * Collects snapshot identifiers from two sources, cloud snapshot ids and storage snapshot objects,
 * and flattens them into one ordered list of ids without duplicates. Adds go through contains
 * checks, getAllSnapshotIds rebuilds the merged list on each call, and mergeSnapshotIds folds
 * another instance into this one.
 */
package com.seldevel.ecx.api.application.versioncopy;

import java.util.ArrayList;
import java.util.List;

public class StorageSnapshots {

  private List<String> cloudSnapshotIds = new ArrayList<String>(); // list of cloud snapshot ids
  private List<ApplicationVersionCopy.StorageSnapshot> storageSnapshotIds = new ArrayList<ApplicationVersionCopy.StorageSnapshot>(); // list of storage snapshots

  /**
   * Cloud ids come first, then storage ids, and an id already present is skipped, so cloud [a] and
   * storage ids [a, b] yield [a, b].
   */
  public List<String> getAllSnapshotIds() {
    List<String> allSnapshotIds = new ArrayList<String>();
    mergeIds(allSnapshotIds, cloudSnapshotIds);
    mergeIds(allSnapshotIds, getStorageSnapshotReplicationIds());
    return allSnapshotIds;
  }

  /**
   * Keeps first-seen order; each element costs a linear contains scan of the target.
   */
  private void mergeIds(List<String> target, List<String> source) {
    for (String sourceId : source) {
      if (!target.contains(sourceId)) {
        target.add(sourceId);
      }
    }
  }

  /**
   * For each storage snapshot the version id wins over the storage snapshot id, and a snapshot
   * with both null contributes nothing.
   */
  private List<String> getStorageSnapshotReplicationIds() {
    List<String> storageSnapshotReplicationIds = new ArrayList<String>();
    for (ApplicationVersionCopy.StorageSnapshot snapshot : this.storageSnapshotIds) {
      if (snapshot.getSnapshotVersionId() != null) {
        storageSnapshotReplicationIds.add(snapshot.getSnapshotVersionId());
      } else if (snapshot.getStorageSnapshotId() != null) {
        storageSnapshotReplicationIds.add(snapshot.getStorageSnapshotId());
      }
    }
    return storageSnapshotReplicationIds;
  }

  public void addCloudSnapshotId(String cloudSnapshotId) {
    if (!cloudSnapshotIds.contains(cloudSnapshotId)) {
      cloudSnapshotIds.add(cloudSnapshotId);
    }
  }

  public void addStorageSnapshot(ApplicationVersionCopy.StorageSnapshot storageSnapshot) {
    // Duplicate detection relies on StorageSnapshot's equals.
    if (!storageSnapshotIds.contains(storageSnapshot)) {
      storageSnapshotIds.add(storageSnapshot);
    }
  }

  /**
   * Cloud ids are merged without duplicates, while storage snapshots from the source are appended
   * in order without a contains check.
   */
  public void mergeSnapshotIds(StorageSnapshots source) {
    mergeIds(cloudSnapshotIds, source.getCloudSnapshotIds());

    for (ApplicationVersionCopy.StorageSnapshot snapshot : source.getStorageSnapshotIds()) {
      storageSnapshotIds.add(snapshot);
    }
  }

  /**
   * Returns the live list, so changes made by the caller change this object.
   */
  public List<String> getCloudSnapshotIds() {
    return cloudSnapshotIds;
  }

  public List<ApplicationVersionCopy.StorageSnapshot> getStorageSnapshotIds() {
    return storageSnapshotIds;
  }

}
