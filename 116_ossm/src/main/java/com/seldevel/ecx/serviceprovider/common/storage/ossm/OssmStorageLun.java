/*
 * Exposes an OSSM volume as a LUN path object. Its parent is that volume, and its id and name are
 * copied from it. getVolumeId and getVolume answer from the wrapped volume. The identifier, iSCSI
 * target, catalog and mapping methods return null or do nothing, with no call to the storage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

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

public class OssmStorageLun extends OssmBaseStoragePathObject implements StorageLun {

    /**
     * The same volume object is used as the path parent and the source of the id, so all three
     * stay in step.
     */
    private final OssmStorageVolume volume;

    /**
     * Create a new StorageLun.
     *
     * @param volume Volume.
     */
    public OssmStorageLun(OssmStorageVolume volume) {
        // For a volume whose storage id is v and whose id is 42, the LUN's storage id becomes v,
        // then the LUN enum's string form, then 42, joined by dots.
        super(volume, StorageObjectType.LUN, volume.getId(), volume.getName());
        this.volume = volume;
    }

    @Override
    public String getVolumeId() {
        // Equals this LUN's own id, since the constructor copied the id from this same volume.
        return volume.getId();
    }

    @Override
    
    public StorageVolume getVolume() {
        return volume;
    }

    @Override
    public String getSerial() {
        return null;
    }

    @Override
    public String getNaaId() {
        return null;
    }

    @Override
    public String getLunId() {
        return null;
    }

    @Override
    
    public StorageLun.LunIdType getLunIdType() {
        return null;
    }

    @Override
    public StorageIscsiTarget getPrivateIscsiTarget() {
        return null;
    }

    @Override
    public PluginStorageCatalogLun getCatalogObject() {
        return null;
    }

    @Override
    public void online() throws StorageConnectionException, StorageLunOnlineException {
    }

    @Override
    public StorageLun.MapResult map(String[] initiators, String name, Integer lun) throws StorageConnectionException, StorageLunMapNoHostException, StorageLunMapException {
        return null;
    }

    @Override
    public void unmap(String initiator) throws StorageConnectionException, StorageLunUnmapException {
    }
}
