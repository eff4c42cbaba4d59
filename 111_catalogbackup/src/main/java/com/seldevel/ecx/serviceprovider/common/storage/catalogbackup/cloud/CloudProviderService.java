package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

import java.util.List;

/**
 * Represents a cloud provider service.
 *
 */
public interface CloudProviderService {

    /**
     * Retrieves all cloud providers managed by the platform.
     * @return the registered providers (never null)
     */
    List<CloudProvider> getRegisteredProviders();

    /**
     * Retreives the key for accessing the given provider.
     * @param provider The provider
     * @return the access key
     */
    CloudProviderKey getKeyForProvider(CloudProviderResource provider);

    /**
     * Retrieves the certificate associated with the given provider (if any)
     * @param provider The provider
     * @return the certificate associated with the provider (or an empty string if none)
     */
    String getCertificateForProvider(CloudProviderResource provider);

    /**
     * Retrieves the endpoint associated with the given provider (if any)
     * @param provider The provider
     * @return the endpoint associated with the provider (or an empty string if none)
     */
    String getEndpointForProvider(CloudProviderResource provider, CloudProviderKey key);

    /**
     * Returns the names of the provider's buckets that pass
     * CloudBucketFilters.isCatalogBackupBucket.
     */
    List<String> getCatalogBackupBucketsForProvider(CloudProviderResource provider);
}
