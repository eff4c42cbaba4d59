/*
 * Bundles one site with two lists of its storages, all of them and the claimed subset, for a rate
 * strategy to read. Throttles are read straight from the site object. Claimed servers are derived
 * on each call by flattening every claimed storage's available servers. Only the site is
 * null-checked at construction.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.persistence.dto.Throttle;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RateStrategyContext {

    private final SiteDTO site;
    private final List<Storage> storagesInSite;
    private final List<Storage> claimedStoragesInSite;

    public RateStrategyContext(SiteDTO site,
                               List<Storage> storagesInSite,
                               List<Storage> claimedStoragesInSite) {
        // Only the site is required; both storage lists are kept as given, so a null list surfaces
        // later as a NullPointerException in whatever code reads it.
        this.site = Objects.requireNonNull(site);
        this.storagesInSite = storagesInSite;
        this.claimedStoragesInSite = claimedStoragesInSite;
    }

    public SiteDTO getSite() {
        return site;
    }

    public List<Throttle> getThrottlesForSite() {
        return site.getThrottles();
    }

    public List<Storage> getStoragesInSite() {
        return storagesInSite;
    }

    /**
     * Flattens storages into their available servers, keeping storage order; a storage with no
     * available servers adds nothing. E.g. storages with 2 and 1 servers give 3 entries.
     */
    private List<StorageServer> servers(List<Storage> storages) {
        return storages.stream()
                       .map(Storage::getAvailableStorageServers)
                       .flatMap(Collection::stream)
                       .collect(Collectors.toList());
    }

    public List<Storage> getClaimedStoragesInSite() {
        return claimedStoragesInSite;
    }

    /**
     * Recomputed on every call rather than cached, so it reflects the servers each claimed storage
     * reports as available at that moment.
     */
    public List<StorageServer> getClaimedServersInSite() {
        return servers(getClaimedStoragesInSite());
    }

    public int getNumberOfClaimedStoragesInSite() {
        return claimedStoragesInSite.size();
    }

    public Long getSiteId() {
        return getSite().getId();
    }

}
