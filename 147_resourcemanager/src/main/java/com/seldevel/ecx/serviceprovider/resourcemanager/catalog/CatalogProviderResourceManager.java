package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;

/**
 * Interface for Catalog Providers.
 *
 * The catalog record indicates that a request for a resource manager token
 * was approved and allocated.
 *
 * This catalog record can then be updated upon release when the requester is done with
 * using the token.
 *
 */
public interface CatalogProviderResourceManager {

    /**
     * Log token to catalog.
     * @param resourceToken the token
     */
    void catalog(ResourceToken resourceToken);

    /**
     * Update the catalog with latest token state.
     * @param resourceToken the token
     */
    void update(ResourceToken resourceToken);

}
