package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageProviderFactoryNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;

import java.util.List;

/**
 * Interface for getting a specific StorageProviderFactory from a collection
 * of known factories.
 */
public interface StorageProviderFactoryCollection {
    /**
     * @param storageFactoryType Identifies the type for a storage provider factory,
     *                           so that a specific one can be returned
     */
    StorageProviderFactory getStorageProviderFactory(String storageFactoryType)
            throws StorageProviderFactoryNotFoundException;

    /**
     * Returns all known storage factories
     */
    List<StorageProviderFactoryDescription> getProviderFactoryDescriptions();

    /**
     * @param storageFactoryType Identifies the type for a storage provider factory,
     *                           so that a specific one can be returned
     */
    StorageProviderFactoryDescription getProviderFactoryDescription(String storageFactoryType)
            throws StorageProviderFactoryNotFoundException;
}
