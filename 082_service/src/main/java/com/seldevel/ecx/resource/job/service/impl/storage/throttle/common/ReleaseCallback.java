package com.seldevel.ecx.resource.job.service.impl.storage.throttle.common;

import com.seldevel.ecx.resource.job.service.impl.storage.throttle.DefaultStorageClaim;

/**
 * Callback when an object is released.
 */
@FunctionalInterface
public interface ReleaseCallback {

    /**
     * Call when the claim for storage can be released.
     *
     * @param claim the storage claim
     */
    void release(DefaultStorageClaim claim);

}
