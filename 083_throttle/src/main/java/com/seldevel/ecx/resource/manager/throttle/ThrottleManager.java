package com.seldevel.ecx.resource.manager.throttle;

/**
 * Entrypoint for manual-throttle update requests against the resource-manager.
 * 
 *
 */
public interface ThrottleManager {

    /**
     * Updates the throttle for all eligible to-be claimed and cataloged storages
     * in the specified site.
     * 
     * @param siteId
     *            - the site whose storages are to be updated.
     */
    public void updateBySiteId(String siteId);

}
