package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.base.AllUnsupportedMatrix;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.ServerSnapshotLoader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Per-storage entry point returned by a StorageProviderFactory. Most methods have defaults, so a
 * provider overrides only what it supports.
 */
public interface StorageProvider {

    StorageClient createClient() throws StorageConnectionException;

    StorageMetadata getMetadata() throws StorageConnectionException;

    /**
     * Counterpart of createClient. Pass it each client that createClient returned once that client
     * is no longer needed.
     */
    void destroyClient(StorageClient storageClient);

    /**
     * Returns a way to load snapshots for storage servers, in a way preferred by
     * storage provider
     */
    default StorageSnapshotLoader getSnapshotLoader() {
        return new ServerSnapshotLoader();
    }

    /**
     * This can be used to modify given StorageServerRequest before it's used to register a server.
     * StorageServer object returned from this method will be used to fetch data from the
     * storage API and to persist in database.
     *
     * @param req original StorageServerRequest
     * @return modified request
     */
    StorageServer createStorageServer(StorageServerRequest req) throws StorageConnectionException;

    /**
     * Called by framework after onboard/re-discovery has been done, so that
     * provider has chance to make some updates to the in-memory structure.
     */
    default void onRegistration(RegistrationContext registrationContext, Storage catalogStorage) {
    }

    /**
     * During server registration, if this returns StorageApiKey which is not null, framework will persist
     * the information returned by this method to database.
     */
    default StorageApiKey createApiKey(String hostname, String ecxBaseServerUniqueId, String registrationToken) {
        // Returning null here means the framework persists no key unless a provider overrides
        // this.
        return null;
    }

    default List<String> getAvailableServerIdsByStorageId(String registeredStorageId) {
        // Both server lookups return empty collections by default, never null.
        return Collections.emptyList();
    }

    default Map<String, String> getAvailableServerNameIdsByStorageId(String regStorageId) throws StorageConnectionException {
        return Collections.emptyMap();
    }

    default SupportMatrix supports() {
        // Marks every feature unsupported, so a provider must override supports() to enable any
        // feature.
        return new AllUnsupportedMatrix();
    }

    /**
     * Query all the pool and update the storage config information
     */
    default StoragePool[] getStoragePools(Storage storage) {
        // The default returns null, not an empty array, so callers must check for null.
        return null;
    }

    /**
     * initialize the storage pool
     */
    default void initializeStoragePool(String poolId) {

    }

    /**
     * delete the storage pool
     */
    default void deleteStoragePool(String poolId) {

    }

    /**
     * setTofu and performTofu do nothing by default. Trust on first use applies only to providers
     * that override them.
     */
    default void setTofu(boolean trustOnFirstUse) {

    }

    default void performTofu() {
    }

    default StorageSshKeys getSshKeys(StorageSshKey storageSshKey) {
        // Both SSH key accessors return null unless a provider overrides them.
        return null;
    }

    default StorageSshKey getPrimarySshKey() {
        return null;
    }
}
