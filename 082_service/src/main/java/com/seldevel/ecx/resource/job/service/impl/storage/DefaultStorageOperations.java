package com.seldevel.ecx.resource.job.service.impl.storage;

import com.seldevel.ecx.resource.job.service.impl.storage.throttle.DefaultStorageThrottleOperations;
import com.seldevel.ecx.resource.job.service.storage.StorageOperations;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageThrottleOperations;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default implementation of the storage operations.
 */
@Component
public class DefaultStorageOperations implements StorageOperations {

    private final DefaultStorageThrottleOperations storageThrottleOperations;

    /**
     * Create a new default storage operations.
     *
     * @param storageThrottleOperations the storage throttle operations
     * @throws NullPointerException if the supplied storage throttle operations is null
     */
    @Autowired
    public DefaultStorageOperations(DefaultStorageThrottleOperations storageThrottleOperations) {
        // Holds the concrete throttle operations, which throttle() exposes only as the interface.
        // A null argument fails here at construction, not later on first use, and every call
        // returns the same instance.
        this.storageThrottleOperations = Objects.requireNonNull(storageThrottleOperations);
    }

    @Override
    public StorageThrottleOperations throttle() {
        return storageThrottleOperations;
    }

}
