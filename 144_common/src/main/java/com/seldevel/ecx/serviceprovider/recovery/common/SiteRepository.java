package com.seldevel.ecx.serviceprovider.recovery.common;

/**
 * Repository for {@link Site}.
 *
 */
public interface SiteRepository {
    /**
     * A single Site. setSite replaces it.
     */
    public Site getSite();
    public void setSite(Site site);
}
