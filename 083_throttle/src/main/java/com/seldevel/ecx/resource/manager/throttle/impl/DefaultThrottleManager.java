/*
 * Recomputes throttles for one site on request. It fetches the site's claims, keeps one claim per
 * storage, maps the claims to their storages and passes them to DynamicThrottler, which only
 * computes and queues the adjustments. After the bean is constructed, registerListeners hooks a
 * DynamicThrottleUpdateListener to claim and release events, so the same recompute also runs
 * automatically.
 */
package com.seldevel.ecx.resource.manager.throttle.impl;

import com.seldevel.ecx.resource.job.service.JobResourceService;
import com.seldevel.ecx.resource.job.service.storage.throttle.ClaimedStorage;
import com.seldevel.ecx.resource.manager.throttle.ThrottleManager;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ThrottleManager} using the
 * {@link RateStrategy} specified for to the {@link DynamicThrottler}.
 * 
 *
 */
@Component
public class DefaultThrottleManager implements ThrottleManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultThrottleManager.class);

    private final JobResourceService service;

    private final DynamicThrottler throttler;

    private final ClaimResolver resolver;

    @Autowired
    public DefaultThrottleManager(JobResourceService service,
            DynamicThrottler throttler) {
        this.service = Objects.requireNonNull(service);
        this.throttler = Objects.requireNonNull(throttler);
        // The resolver is built here rather than injected, so the one-claim-per-storage rule
        // cannot be swapped through configuration.
        this.resolver = new StorageInUseClaimResolver();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldevel.ecx.resource.manager.throttle.ThrottleManager#
     * updateBySiteId(java.lang.String)
     */
    @Override
    public void updateBySiteId(String siteId) {
        Objects.requireNonNull(siteId, "Site ID must not be null.");
        List<ClaimedStorage> foundClaims = service.storage().throttle().findClaimedBySiteId(siteId);
        // If claims A and B both name storage s1 and claim C names s2, the throttler receives the
        // storages s1 and s2, each once.
        List<Storage> claimedStorages = resolver.resolve(foundClaims).stream().map(ClaimedStorage::getStorage)
                .collect(Collectors.toList());
        // This returns once adjustments are queued, and errors from the throttler propagate to the
        // caller. SiteNotFoundException arrives as is; other failures arrive wrapped in
        // ThrottleUpdateException.
        throttler.updateThrottles(siteId, claimedStorages);
    }

    @PostConstruct
    public void registerListeners() {
        try {
            DynamicThrottleUpdateListener listener = new DynamicThrottleUpdateListener(service, throttler);
            // One listener object serves both events, because it implements both listener
            // interfaces and the registration calls are chained.
            service.storage().throttle().onClaim(listener).onRelease(listener);
            logger.info("Listeners registered.");
        } catch (Exception e) {
            logger.error("Failed to register listeners.", e);
        }
    }

}
