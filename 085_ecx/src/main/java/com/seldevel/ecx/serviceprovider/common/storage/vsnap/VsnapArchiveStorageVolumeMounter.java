package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCreateShareParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapShareUpdateParam;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;

/**
 * The type Vsnap archive storage volume mounter.
 */
public class VsnapArchiveStorageVolumeMounter extends VsnapStorageVolumeMounter {

    /**
     *
     * @param server the storage server
     * @param volume the archive volume
     * @param type   the share type
     */
    public VsnapArchiveStorageVolumeMounter(VsnapStorageServer server,
                                                VsnapArchiveStorageVolume volume, String type) {
        // The archive volume constructor rejects volumes without a partner id, so every share call
        // below has a partner id to pass.
        super(server, volume, type);
    }

    /**
     * Updates the archive shares of the volume
     *
     * @param updateParam the share update parameters
     * @throws StorageConnectionException the storage connection exception
     * @throws StorageVolumeGetException  the storage volume get exception
     * @throws StorageVolumeNotFoundException the storage volume not found exception
     */
    @Override
    public void updateVsnapShares(VsnapShareUpdateParam updateParam) throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
        // Shares are updated through the archive call, keyed by the vSnap volume id and the
        // volume's partner id.
        getVsnapStorageServer().updateArchiveShares(getVsnapVolume().getVolume_id(), getVsnapStorageVolume().getOffloadPartnerId(), updateParam);
    }

    @Override
    public VsnapShare createVsnapShare(VsnapCreateShareParam createParam) throws StorageVolumeMountException {
        // The share is created through the archive call, which is given the storage volume and its
        // partner id.
        return getVsnapStorageServer().createArchiveShare(getVsnapStorageVolume(), getVsnapStorageVolume().getOffloadPartnerId(), createParam);
    }

    @Override
    public VsnapShare getVsnapShare() {
        // The lookup uses the volume's storage id, e.g. "7.volumeArchive.12", together with its
        // partner id.
        return getVsnapStorageServer().getCloudShare(getVsnapStorageVolume().getId(), getVsnapStorageVolume().getOffloadPartnerId());
    }

}
