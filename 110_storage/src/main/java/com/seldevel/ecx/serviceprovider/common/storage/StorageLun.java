/*
 * Describes a LUN as a node in the storage path tree. It exposes the LUN's identifiers, its owning
 * volume and its catalog record, along with the calls that bring it online and map or unmap it for
 * hosts. Each operation declares connection failures apart from its own operation-specific
 * exception types.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;

public interface StorageLun extends StoragePathObject {

    String getVolumeId();

    StorageVolume getVolume();

    String getSerial();

    String getNaaId();

    String getLunId();

    LunIdType getLunIdType();

    StorageIscsiTarget getPrivateIscsiTarget();

    PluginStorageCatalogLun getCatalogObject();

    /**
     * Identifier describes the type of ID for a LUN.
     */
    enum LunIdType {
        SERIAL, NAA, EUI
    }

    interface MapResult {
        String getInitiator();

        String getHost();
    }

    void online() throws StorageConnectionException, StorageLunOnlineException;

    /**
     * StorageLunMapNoHostException is declared apart from StorageLunMapException, so a caller can
     * catch that case on its own. On success the returned MapResult gives back one initiator and
     * one host.
     */
    MapResult map(String[] initiators, String lunAttachExisting, Integer maxHostLunsFinal)
            throws StorageConnectionException, StorageLunMapNoHostException, StorageLunMapException;

    void unmap(String hostId) throws StorageConnectionException, StorageLunUnmapException;
}
