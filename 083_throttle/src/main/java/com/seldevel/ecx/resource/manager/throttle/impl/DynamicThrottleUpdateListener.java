/*
 * Reacts to storage claim and release events by recomputing the throttles of the site that the
 * event's claim belongs to. Both events take the same path: query every current claim in that
 * site, keep one claim per storage, and hand the resulting storages to DynamicThrottler. The
 * event's claim supplies only the site ID and log context.
 */
package com.seldevel.ecx.resource.manager.throttle.impl;

import com.seldevel.ecx.resource.job.service.JobResourceService;
import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageClaimListener;
import com.seldevel.ecx.resource.job.service.storage.throttle.OnStorageReleaseListener;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for both claims and releases to update the throttles in a site when
 * storages that belong to it are involved.
 * 
 *
 */
public class DynamicThrottleUpdateListener implements OnStorageClaimListener, OnStorageReleaseListener {

    private static final Logger logger = LoggerFactory.getLogger(DynamicThrottleUpdateListener.class);

    private final JobResourceService service;

    private final DynamicThrottler throttler;

    private final ClaimResolver resolver;

    /**
     * Unlike DefaultThrottleManager, no null checks are made here, so a null argument only fails
     * later, inside updateThrottles, where the error is caught and logged.
     */
    public DynamicThrottleUpdateListener(JobResourceService service, DynamicThrottler throttler) {
        this.service = service;
        this.throttler = throttler;
        this.resolver = new StorageInUseClaimResolver();
    }

    @Override
    public void onRelease(ClaimedStorage claim) {
        logger.info("Claim " + claim.getId() + " released.");
        updateThrottles(claim);
    }

    /**
     * Any exception is caught and logged, so a throttle failure, such as an unknown site, never
     * propagates back into the code that fired the claim or release event.
     */
    private void updateThrottles(ClaimedStorage claim) {
        try {
            logger.info("Updating throttles for site ID " + claim.getSiteId() + " (claim ID: " + claim.getId() + ")...");
            throttler.updateThrottles(claim.getSiteId(), getClaimedStoragesInSite(claim));
            logger.info("Completed update of throttles for site ID " + claim.getSiteId() + ".");
        } catch (Exception e) {
            logger.error("Error occurred while updating the throttle for site " + claim.getSiteId() + " (claim ID: "
                    + claim.getId() + ").", e);
        }
    }

    private List<Storage> getClaimedStoragesInSite(ClaimedStorage claim) {
        // The whole site is re-queried at event time. Depending on whether the store already
        // reflects the event, the result may or may not include the triggering claim.
        List<ClaimedStorage> foundClaims = service.storage().throttle().findClaimedBySiteId(claim.getSiteId());
        return resolver.resolve(foundClaims).stream().map(ClaimedStorage::getStorage).collect(Collectors.toList());
    }

    @Override
    public void onClaim(ClaimedStorage claim) {
        logger.info("Claim " + claim.getId() + " claimed.");
        updateThrottles(claim);
    }

}
