package com.seldevel.ecx.resource.job.service.impl;

import com.seldevel.ecx.resource.job.service.JobResourceService;
import com.seldevel.ecx.resource.job.service.impl.storage.DefaultStorageOperations;
import com.seldevel.ecx.resource.job.service.storage.StorageOperations;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default implementation of the resource service.
 */
public class DefaultJobResourceService implements JobResourceService {

    private final DefaultStorageOperations storageOperations;

    /**
     * Create a new job resource service.
     *
     * @param storageOperations the storage operations
     * @throws NullPointerException if the supplied storage operations is null
     */
    @Autowired
    public DefaultJobResourceService(DefaultStorageOperations storageOperations) {
        // Binds the concrete default implementation, which storage() then exposes only through the
        // StorageOperations interface. Every call returns this same instance.
        this.storageOperations = Objects.requireNonNull(storageOperations);
    }

    @Override
    public StorageOperations storage() {
        return storageOperations;
    }

}
