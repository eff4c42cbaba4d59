/*
 * Claims storage, registers claim and release listeners, and lists claims by site. Registration
 * methods return this type, so calls can be chained.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle;

import java.util.List;

public interface StorageThrottleOperations {
    StorageClaim claim(StorageClaimRequest storageClaimRequest);

    StorageThrottleOperations onClaim(OnStorageClaimListener claimListener);

    StorageThrottleOperations onRelease(OnStorageReleaseListener releaseListener);

    List <ClaimedStorage> findClaimedBySiteId(String siteId);
}
