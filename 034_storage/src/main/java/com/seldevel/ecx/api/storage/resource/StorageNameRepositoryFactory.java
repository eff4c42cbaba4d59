/*
 * Creates name repositories backed by the injected storage index store. A supported-object mapper
 * and the store's name provider are combined into a catalog repository.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.domain.StorageIndexStore;
import com.seldevel.ecx.api.storage.domain.StorageSupportedObjectMapper;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.name.catalog.CatalogNameRepository;
import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * StorageNameRepositoryFactory class.
 *
 */
public class StorageNameRepositoryFactory {

    /** store. */
    @Autowired
    private StorageIndexStore store;

    /**
     * create method.
     * @return NameRepository
     */
    public NameRepository create() {
        // Every call builds a fresh mapper and repository over the same store; store is set only
        // by injection, so an instance created outside the container fails here.
        SupportedObjectMapper supportedObjectTypes = new StorageSupportedObjectMapper(store);
        return new CatalogNameRepository(store.createNameProvider(), supportedObjectTypes);
    }

}
