/*
 * Presents a remote-copy consistency group as a consistency group snapshot that shares the group's
 * key, id and name. Volume snapshots are gathered from the group's current volumes. For each
 * volume the FlashCopy mappings on its vdisk are listed, and each mapping is wrapped together with
 * that volume and the mapping's source volume. The wrapped group serves as parent and supplies the
 * catalog data.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageRCConsistencyGroupSnapshot extends IbmSvcStorageObject
    implements StorageConsistencyGroupSnapshot {
  private static final Logger logger = LoggerFactory.getLogger(IbmSvcStorageRCConsistencyGroupSnapshot.class.getSimpleName());
  private IbmSvcStorageRCConsistencyGroup ibmSvcRCConsistencyGroup;

  public IbmSvcStorageRCConsistencyGroupSnapshot(IbmSvcStorageRCConsistencyGroup ibmSvcRCConsistencyGroup) {
    // The key, id and name are copied from the group, so the snapshot and its group share one
    // identity.
    super(ibmSvcRCConsistencyGroup.getKey(),
        ibmSvcRCConsistencyGroup.getId(),
        ibmSvcRCConsistencyGroup.getName());
    this.ibmSvcRCConsistencyGroup = ibmSvcRCConsistencyGroup;
  }

  @Override
  public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject() {
    IbmSvcStorageUtils.debugLog(logger, "getCatalogObject: " + ibmSvcRCConsistencyGroup.getId());
    // The raw snapshot argument is null, and the group is passed so the catalog entry is built
    // from it.
    return StorageCatalogUtil.getConsistencyGroupSnapshotCatalogObject(this,
        null,
        getStorage(),
        getServer(),
        ibmSvcRCConsistencyGroup);
  }

  @Override
  public List<StorageSnapshot> getVolumeSnapshots(StorageParams storageParams)
      throws StorageConnectionException, StorageSnaspshotGetException {
    IbmSvcStorageUtils.debugLog(logger, "getVolumeSnapshots: " + ibmSvcRCConsistencyGroup.getId());
    IbmSvcStorage storage = getStorage();
    IBMSVCClient client = storage.getClient();
    IBMSVCProvider ibmProv = storage.getProvider();

    try {
      // Volumes come from the group's mirror walk, so each one here is a mirror's master vdisk.
      List<StorageVolume> storageVolumes = ibmSvcRCConsistencyGroup.getVolumes();
      List<StorageSnapshot> ibmSvcSnapshots = new ArrayList<StorageSnapshot>();

      for (StorageVolume storageVolume : storageVolumes) {
        IbmSvcStorageVolume ibmSvcVolume = (IbmSvcStorageVolume) storageVolume;
        // Mappings are listed per volume by the volume's IBM vdisk id.
        IBMSVCFlashCopy[] flashCopies = ibmProv.getFlashCopies(client,
            ibmSvcVolume.getIbmVolume().getIbmSvcVolumeId());
        for (IBMSVCFlashCopy flashCopy : flashCopies) {
          // Each mapping's source volume is fetched separately. For example, two volumes with
          // three mappings each cost two mapping lookups plus six volume lookups, and yield six
          // snapshots.
          IBMSVCVolume vol = ibmProv.getVolume(client, flashCopy.getSourceVolumeId());
          ibmSvcSnapshots.add(new IbmSvcStorageSnapshot((IbmSvcStorageVolume) storageVolume,
              flashCopy,
              vol,
              null));
        }
      }
      return ibmSvcSnapshots;
    }
    catch (Exception e) {
      // A volume-get failure from the group is also caught here and rethrown as a snapshot-get
      // exception. The server is taken from storage.getServer().
      throw new StorageSnaspshotGetException(getStorage(),
          getStorage().getServer(), e.getMessage(),
          e);
    }
  }

  @Override
  public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
    throw new StorageSnapshotDestroyException(getStorage(), getServer(), "Not implemented", null);
  }

  @Override
  IbmSvcStorageObject getParent() {
    // The parent is the wrapped group, so parent-based lookups resolve through the group to its
    // server.
    return ibmSvcRCConsistencyGroup;
  }
}
