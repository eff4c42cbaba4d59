/*
 * Resolves storage provider factories by type from a plugin-supplied set of service instances and
 * exposes their descriptions. Lookup walks the currently available instances in iteration order
 * and returns the first one whose acceptsType accepts the type, so when two factories accept the
 * same type the earlier one wins. Both description methods read the same live set. The
 * single-description lookup reuses the type search, so it fails the same way for an unknown type.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProviderFactoryCollection;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageProviderFactoryNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.util.ArrayList;
import java.util.List;

public class StorageProviderFactoryCollectionImpl implements StorageProviderFactoryCollection {

    private final ServiceInstances<StorageProviderFactory> storageProviderFactories;

    public StorageProviderFactoryCollectionImpl(ServiceInstances<StorageProviderFactory> storageProviderFactoryInstances) {
        this.storageProviderFactories = storageProviderFactoryInstances;
    }

    @Override
    public StorageProviderFactory getStorageProviderFactory(String type) throws StorageProviderFactoryNotFoundException {
        // A null type fails at once with the not-found exception, without being offered to any
        // factory.
        if (type == null) {
            throw StorageProviderFactoryNotFoundException.withType(type);
        }
        for (StorageProviderFactory factory : storageProviderFactories.getAvailableSvcInstances()) {
            if (factory.acceptsType(type)) {
                return factory;
            }
        }
        throw StorageProviderFactoryNotFoundException.withType(type);
    }

    @Override
    public List<StorageProviderFactoryDescription> getProviderFactoryDescriptions() {
        List<StorageProviderFactoryDescription> descriptions = new ArrayList<>();
        for (StorageProviderFactory factory : storageProviderFactories.getAvailableSvcInstances()) {
            StorageProviderFactoryDescription description = factory.getDescription();
            // Factories that return no description are left out, so the list can be shorter than
            // the number of available factories, and it is empty when none are available.
            if (description != null) {
                descriptions.add(description);
            }
        }
        return descriptions;
    }

    @Override
    public StorageProviderFactoryDescription getProviderFactoryDescription(String type) throws StorageProviderFactoryNotFoundException {
        return getStorageProviderFactory(type).getDescription();
    }
}
