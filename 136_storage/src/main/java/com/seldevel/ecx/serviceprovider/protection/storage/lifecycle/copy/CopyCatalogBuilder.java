package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

/**
 * Exposes behavior to help with building the Endeavour DP catalog for the
 * snapshot and replication workflow
 */
public interface CopyCatalogBuilder {

  /**
   * Initializes a CopyCatalogBuilder instance.
   *
   * @param copyCatalogBuilderInfo
   */
  public void initalize(CopyCatalogBuilderInfo copyCatalogBuilderInfo);

  /**
   * @param storageVolume
   * @param destinationVolume
   * @param vsi
   * @param storageSnapshot
   * @param storageReplication
   */
  public void catalogAll(StorageVolume storageVolume, StorageVolume destinationVolume, StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo vsi,
      StorageSnapshot storageSnapshot, StorageReplication storageReplication);

  /**
   * @param isUpdateCatalog
   * @param vsi
   * @param protectionJobHelper
   * @param isSourceSnapshotRetainedFully
   */
  public ProtectionInfo getProtectionInfo(boolean isUpdateCatalog, StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo vsi,
      ProtectionJobHelper protectionJobHelper, boolean isSourceSnapshotRetainedFully);

  /**
   * @param storageVolume
   * @param storageSnapshot
   * @param vsi
   * @throws StorageConnectionException
   * @throws StorageSnapshotGetException
   * @throws StorageSnapshotNotFoundException
   */
  public RecoveryPoint catalogRecoveryPoint(StorageVolume storageVolume,
      StorageSnapshot storageSnapshot, StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo vsi)
      throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException;
}
