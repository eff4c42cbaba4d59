/*
 * Rate strategy that splits a site's first throttle evenly among its claimed storages. With no
 * throttles on the site, it clears the throttle on every available server of the storages that
 * support throttling. With throttles but no storages, it returns an empty list. Otherwise it takes
 * the first throttle's rate and schedules, divides the rate by the claimed-storage count, and
 * returns one update per available server of the claimed storages. The Spring component keeps no
 * instance state.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy.impl;

import com.seldevel.ecx.resource.manager.throttle.strategy.RateStrategy;
import com.seldevel.ecx.resource.manager.throttle.strategy.RateStrategyContext;
import com.seldevel.ecx.resource.manager.throttle.strategy.adjustments.ThrottleAdjustment;
import com.seldevel.ecx.resource.manager.throttle.strategy.adjustments.ThrottleAdjustments;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.persistence.dto.Throttle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EvenDistributionRateStrategy implements RateStrategy {

    private static final Logger logger = LoggerFactory.getLogger(EvenDistributionRateStrategy.class);

    @Override
    public List<ThrottleAdjustment> compute(RateStrategyContext context) {
        Objects.requireNonNull(context, "Context cannot be null.");

        List<Throttle> throttles = context.getThrottlesForSite();

        // Order matters: a site with no throttles takes the clear path even when it has no
        // storages, which then yields an empty list; the empty-storage check is reached only when
        // throttles exist.
        if (throttles == null || throttles.isEmpty()) {
            return clearAllThrottles(context);
        } else if (context.getStoragesInSite().isEmpty()) {
            logger.info("No storages found in site with ID " + context.getSiteId() + "...no action taken.");
            // A new mutable list with no adjustments, so no server is touched for this site.
            return new ArrayList<>();
        }

        return eventlyDistributeThrottles(context, throttles);
    }

    private static List<ThrottleAdjustment> clearAllThrottles(RateStrategyContext context) {
        logger.info("No throttles found...clearing throttles for all storages in site with ID "
                    + context.getSiteId()
                    + ".");
        // Only storages that report throttling support contribute servers, and clearing draws on
        // all storages in the site, not just the claimed ones.
        List<StorageServer> servers = context.getStoragesInSite()
                                             .stream()
                                             .filter(EvenDistributionRateStrategy::filterThrottleable)
                                             .map(Storage::getAvailableStorageServers)
                                             .flatMap(Collection::stream)
                                             .collect(Collectors.toList());

        return ThrottleAdjustments.clearAll(servers);
    }

    /**
     * Filter predicate that also logs each storage it excludes for lacking throttling support.
     */
    private static boolean filterThrottleable(Storage storage) {
        if (storage.supports().throttling()) {
            return true;
        }

        logger.info(
                "Storage "
                + storage.getName()
                + " does not support throttling...not including this storage in throttling update.");

        return false;
    }

    private static List<ThrottleAdjustment> eventlyDistributeThrottles(RateStrategyContext context,
                                                                       List<Throttle> throttles) {
        int claimedStorages = context.getNumberOfClaimedStoragesInSite();
        // Only the first throttle is used and later entries are ignored; the list cannot be empty
        // here because compute checked it.
        Throttle maximumThrottle = findFirst(throttles);

        long availableBandwidth = maximumThrottle.rateAsLong();
        // The rate is split per claimed storage, not per server, and every server of a claimed
        // storage gets that full share. E.g. bandwidth 1000 with 3 claimed storages gives 333 to
        // each server.
        long uniformRate = evenlyDistributedRate(availableBandwidth, claimedStorages);
        logger.info("Found "
                    + claimedStorages
                    + " claimed storages in site with ID "
                    + context.getSiteId()
                    + " (throttled bandwidth: "
                    + availableBandwidth
                    + ")...uniform rate set to "
                    + uniformRate
                    + ".");

        // With zero claimed storages the server list is empty, so no updates result even though
        // the rate stays at the full bandwidth.
        return ThrottleAdjustments.updateAll(context.getClaimedServersInSite(), uniformRate, maximumThrottle.getSchedules());
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list; compute's emptiness check rules that out.
     */
    private static Throttle findFirst(List<Throttle> throttles) {
        return throttles.get(0);
    }

    /**
     * Counts below 2, including 0, return the whole bandwidth, which also avoids division by zero.
     * Otherwise integer division truncates, e.g. 1000 over 3 gives 333 and leaves 1 unassigned.
     */
    private static long evenlyDistributedRate(long availableBandwidth, int claimedStorages) {
        if (claimedStorages < 2) {
            return availableBandwidth;
        }
        return availableBandwidth / claimedStorages;
    }

}
