/*
 * Exposes the cloud providers held in the repository as restore point sources. Listing and lookup
 * by source ID pass each provider through the source mapper, while findSourceId goes the other
 * way, from a numeric provider ID to its unique-ID string. Source IDs and the IDs from
 * findSourceId both come from a UniqueIdMapper built on CloudProviderUniqueIdExtractor, so they
 * agree for the same provider. Both dependencies must be non-null when constructed.
 */
package com.seldevel.ecx.catalog.restore.cloud.provider;

import com.seldevel.ecx.catalog.restore.cloud.provider.mapping.CloudProviderSourceMapper;
import com.seldevel.ecx.catalog.restore.cloud.provider.mapping.id.CloudProviderUniqueIdExtractor;
import com.seldevel.ecx.catalog.restore.cloud.provider.repository.CloudProviderSourceRepository;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.provider.CatalogRestoreProvider;
import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Represents the source provider for cloud {@link RestorePointSource}s. This
 * provider is used for retrieving and recovering directly from cloud
 * providers.
 * 
 *
 */
public class CloudCatalogRestoreProvider implements CatalogRestoreProvider {

	private final CloudProviderSourceRepository repository;
	private final CloudProviderSourceMapper mapper;

	/**
	 * Default ctor.
	 * 
	 * @param repository
	 *            The cloud provider repository.
	 * @param mapper
	 *            The cloud provider mapper.
	 */
	@Autowired
	public CloudCatalogRestoreProvider(CloudProviderSourceRepository repository, CloudProviderSourceMapper mapper) {
		// Failing here surfaces a missing dependency at construction rather than on the first
		// lookup.
		this.repository = Objects.requireNonNull(repository);
		this.mapper = Objects.requireNonNull(mapper);
	}

	@Override
	public String getName() {
		return "Cloud Catalog Restore Provider";
	}

	@Override
	public List<RestorePointSource> findAllSources() {
		final List<CloudProvider> providers = repository.findAll();
		// Yields one source per provider in repository order, so an empty repository gives an
		// empty list.
		final List<RestorePointSource> sources = providers.stream().map(mapper::toSource).collect(Collectors.toList());
		return sources;
	}

	@Override
	public Optional<RestorePointSource> findSourceById(String id) {
		Objects.requireNonNull(id);
		// A null id throws before the repository is queried, and an unmatched id gives an empty
		// Optional.
		return repository.findBySourceId(id).map(mapper::toSource);
	}

	/**
	 * Builds a new mapper on each call, using the same extractor that CloudProviderSourceMapper
	 * uses when it assigns source IDs.
	 */
	private static UniqueIdMapper<CloudProvider> mapper() {
		return new UniqueIdMapper<>(new CloudProviderUniqueIdExtractor());
	}

	@Override
	public boolean supportsType(String type) {
		// A null type returns false, and any casing of "cloud", such as "CLOUD", is accepted.
		return type != null && type.equalsIgnoreCase("cloud");
	}

	@Override
	public Optional<String> findSourceId(long providerId) {
		// This local shadows the field of the same name: it is the unique-ID mapper, not the
		// source mapper.
		final UniqueIdMapper<CloudProvider> mapper = mapper();
		return repository.findByCloudProviderId(providerId).map(mapper::toId);
	}

}
