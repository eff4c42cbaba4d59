/*
 * Base class for LUNs that fixes the object type to LUN. Each accessor and action throws
 * UnsupportedOperationException by default: the volume link, identifiers, the private iSCSI
 * target, catalog object, online, map and unmap. A subclass overrides the ones its storage
 * supports.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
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

public abstract class BaseStorageLun extends BaseStoragePathObject implements StorageLun {
    /**
     * Passes the constant LUN type, so subclasses provide only the key, ID, name and storage type.
     */
    public BaseStorageLun(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.LUN, uniqueKey, id, name, storageType);
    }

    /**
     * getVolumeId and getVolume are independent overrides; a subclass giving only the ID still
     * throws when the volume object is requested.
     */
    @Override
    public String getVolumeId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolume getVolume() {
        throw new UnsupportedOperationException();
    }

    /**
     * Serial, NAA ID and LUN ID each throw separately, so a caller reading any identifier needs it
     * overridden.
     */
    @Override
    public String getSerial() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getNaaId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getLunId() {
        throw new UnsupportedOperationException();
    }

    /**
     * LunIdType comes from the StorageLun interface; an override should return the kind matching
     * what getLunId yields.
     */
    @Override
    public LunIdType getLunIdType() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws here rather than returning null, so callers cannot tell "no private target" from
     * "unsupported" without an override.
     */
    @Override
    public StorageIscsiTarget getPrivateIscsiTarget() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PluginStorageCatalogLun getCatalogObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws before any storage call, so the declared connection and online exceptions come only
     * from an override.
     */
    @Override
    public void online() throws StorageConnectionException, StorageLunOnlineException {
        throw new UnsupportedOperationException();
    }

    /**
     * Ignores the initiators, name and boxed lun number; an override returns the MapResult and may
     * throw the no-host exception.
     */
    @Override
    public MapResult map(String[] initiators, String name, Integer lun) throws StorageConnectionException, StorageLunMapNoHostException, StorageLunMapException {
        throw new UnsupportedOperationException();
    }

    /**
     * Unmap takes one initiator at a time, unlike map, which takes an array.
     */
    @Override
    public void unmap(String initiator) throws StorageConnectionException, StorageLunUnmapException {
        throw new UnsupportedOperationException();
    }
}
