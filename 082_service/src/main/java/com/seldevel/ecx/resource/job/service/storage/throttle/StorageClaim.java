/*
 * Claim handle with an id; being AutoCloseable, it works with try-with-resources.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle;

public interface StorageClaim extends AutoCloseable {

    String getId();

    void release();
}
