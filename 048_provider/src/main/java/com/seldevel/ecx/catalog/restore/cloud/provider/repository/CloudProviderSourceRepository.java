package com.seldevel.ecx.catalog.restore.cloud.provider.repository;

import com.seldevel.ecx.catalog.restore.cloud.provider.mapping.id.CloudProviderUniqueIdExtractor;
import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;
import com.seldevel.ecx.serviceprovider.cloud.repository.CloudProviderRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Abstraction over the {@link CloudProviderRepository}.
 */
@Component
public class CloudProviderSourceRepository {

    private final CloudProviderRepository repository;

    @Autowired
    public CloudProviderSourceRepository(
            final CloudProviderRepository repository) {

        // Fails at construction instead of on the first lookup when no repository is supplied.
        this.repository = Objects.requireNonNull(repository);
    }

    /**
     * @return A collection of all cloud providers that are not logically deleted.
     */
    public List<CloudProvider> findAll() {
        // Logically deleted providers are dropped here, so callers only see live ones.
        return this.repository.findAll().stream()
            .filter(CloudProvider::isNotLogicallyDeleted)
            .collect(Collectors.toList());
    }

    /**
     * Looks for the cloud provider whose source id matches the given value. The
     * value should be compatible with the one extracted by
     * {@link CloudProviderUniqueIdExtractor}.
     *
     * @param sourceId The unique id extracted from the catalog source.
     * @return A cloud provider match for the given id, and empty when no match.
     */
    public Optional<CloudProvider> findBySourceId(final String sourceId) {
        final UniqueIdMapper<CloudProvider> mapper
            = new UniqueIdMapper<>(new CloudProviderUniqueIdExtractor());

        // Every provider is loaded and matched in memory on each call. If several non-deleted
        // providers match the same source id, the first one in the order returned by the
        // repository wins.
        return this.repository.findAll().stream()
            .filter(CloudProvider::isNotLogicallyDeleted)
            .filter(mapper.matching(sourceId))
            .findFirst();
    }

    /**
     * To use when database id is known.
     *
     * @param providerId The identifier for the target cloud provider.
     * @return A cloud provider match for the given id, and empty when not found.
     */
    @Deprecated
    public Optional<CloudProvider> findByCloudProviderId(final long providerId) {
        // Unlike findAll and findBySourceId, this lookup does not skip logically deleted
        // providers, so it can return one.
        return this.repository.findById(providerId);
    }
}
