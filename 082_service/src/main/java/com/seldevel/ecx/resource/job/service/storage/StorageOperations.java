/*
 * Gives access to the storage throttling operations, its single member.
 */
package com.seldevel.ecx.resource.job.service.storage;

import com.seldevel.ecx.resource.job.service.storage.throttle.StorageThrottleOperations;

public interface StorageOperations {
    StorageThrottleOperations throttle();
}
