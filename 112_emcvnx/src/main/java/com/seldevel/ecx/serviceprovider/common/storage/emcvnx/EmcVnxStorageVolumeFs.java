/*
 * Base for VNX file-system volumes that reports an 84-character name limit and exposes no LUNs.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;

public abstract class EmcVnxStorageVolumeFs extends EmcVnxStorageVolume {
    /**
     * Returned by getMaxNameLength; nothing in this class enforces it.
     */
    private static final int MAX_NAME_LENGTH = 84;

    public EmcVnxStorageVolumeFs(String key, String id, String name) {
        super(key, id, name);
    }

    public int getMaxNameLength() {
        return EmcVnxStorageVolumeFs.MAX_NAME_LENGTH;
    }

    /**
     * Returns an empty array rather than null, so callers can iterate without a check.
     */
    public StorageLun[] getLuns()
            throws StorageConnectionException, StorageLunGetException {
        return new StorageLun[0];
    }
}
