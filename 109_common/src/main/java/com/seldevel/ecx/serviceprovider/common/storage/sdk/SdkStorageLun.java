/*
 * Presents an SDK volume as a LUN that shares the volume's id and name and sits under the volume
 * in the path hierarchy. Only the volume link carries data; the identification getters return
 * null, online and unmap do nothing, and map does nothing and returns null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;

public class SdkStorageLun extends SdkBaseStoragePathObject implements StorageLun {

    private final SdkStorageVolume volume;

    public SdkStorageLun(SdkStorageVolume volume) {
        // With the volume as parent, the storage id becomes the volume's storage id, ".", the LUN
        // type's string form, ".", and the volume id, and the storage type is the volume's.
        super(volume, StorageObjectType.LUN, volume.getId(), volume.getName());
        this.volume = volume;
    }

    public String getVolumeId() {
        return volume.getId();
    }

    public StorageVolume getVolume() {
        return volume;
    }

    public String getSerial() {
        return null;
    }

    @Override
    public String getNaaId() {
        return null;
    }

    public String getLunId() {
        return null;
    }

    public StorageLun.LunIdType getLunIdType() {
        return null;
    }

    public StorageIscsiTarget getPrivateIscsiTarget() {
        return null;
    }

    public PluginStorageCatalogLun getCatalogObject() {
        return null;
    }

    public void online() throws StorageConnectionException, StorageLunOnlineException {
        // not supported
    }

    /**
     * Callers get null here rather than a MapResult and must handle that.
     */
    public MapResult map(String[] initiators, String name, Integer lun) throws StorageConnectionException, StorageLunMapNoHostException, StorageLunMapException {
        // not supported
        return null;
    }

    public void unmap(String initiator) throws StorageConnectionException, StorageLunUnmapException {
        // not supported
    }

}
