/*
 * Carries a volume, a freshness flag and a snapshot id for StorageVolume.StorageIncVolumeInfo. The
 * volume and the flag can be replaced through setters, but the snapshot id is fixed at
 * construction.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

public class StorageIncVolumeInfoImpl implements StorageVolume.StorageIncVolumeInfo {
  StorageVolume incVolume;
  String incSnpahotId;
  boolean isCreatedByEcx=false;
  boolean isFresh=false;
  
  /**
   * The flag comes before the snapshot id here, unlike the order of the fields.
   */
  public StorageIncVolumeInfoImpl(StorageVolume incVolume,boolean isFresh, String incSnapshotId) {
    super();
    this.incVolume = incVolume;
    this.isFresh=isFresh;
    this.incSnpahotId=incSnapshotId;
  }
  @Override
  public StorageVolume getIncVolume() {
    return incVolume;
  }
  public void setIncVolume(StorageVolume incVolume) {
    this.incVolume = incVolume;
  }
  @Override
  public boolean isFresh() {
   return isFresh;
  }
  public void setFresh(boolean isFresh) {
    this.isFresh = isFresh;
  }
  @Override
  public String getIncSnapshotId() {
    return incSnpahotId;
  }
}
