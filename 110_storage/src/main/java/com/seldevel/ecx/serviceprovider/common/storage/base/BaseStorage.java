/*
 * Base class for storage objects, fixed to the STORAGE object type. It resolves the storage's
 * servers by walking the IDs from getStorageServersIds and fetching each one through
 * getStorageServer. Lookup failures are logged and skipped, so callers get a partial set rather
 * than an exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseStorage extends BaseStoragePathObject implements Storage {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public BaseStorage(String key, String id, String name, String storageType) {
        super(StorageObjectType.STORAGE, key, id, name, storageType);
    }

    /**
     * If listing the IDs fails, the servers collected so far are still returned; the HashSet folds
     * duplicates according to StorageServer's equals and hashCode.
     */
    @Override
    public Set<StorageServer> getAvailableStorageServers() {
        Set<StorageServer> servers = new HashSet<>();
        try {
            for (String id : this.getStorageServersIds()) {
                this.findServersById(id).ifPresent(servers::add);
            }
        } catch (Exception e) {
            logger.warn("Failed to obtain list of server IDs from storage " + getName() + ".", e);
        }
        return servers;
    }

    /**
     * Catches the failure for one ID so the loop goes on with the next; a null server maps to an
     * empty Optional and is not added.
     */
    private Optional<StorageServer> findServersById(String id) {
        try {
            return Optional.ofNullable(this.getStorageServer(id));
        } catch (Exception e) {
            logger.warn("Failed to obtain servers from storage " + this.getName() + ".", e);
        }
        return Optional.empty();
    }
}
