/*
 * Lists the restore points of a cloud source by finding the source's provider in the repository.
 * The provider is wrapped as an endpoint for the Manage DB client's cloud catalog restore listing,
 * and each listed point is mapped back to a RestorePoint bound to that source. findById reuses
 * findAll and filters the result, so every lookup repeats the full listing. An unknown source
 * gives an empty list and a warning, while failures are rethrown as retrieval exceptions.
 */
package com.seldevel.ecx.catalog.restore.cloud.provider.managedb;

import com.seldevel.ecx.catalog.restore.cloud.provider.mapping.ManageDbCloudRestorePointMapper;
import com.seldevel.ecx.catalog.restore.cloud.provider.repository.CloudProviderSourceRepository;
import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointRetriever;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointRetrievalException;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointRetrievalTimeoutException;
import com.seldevel.ecx.managedb.client.ManageDbClient;
import com.seldevel.ecx.managedb.client.error.ManageDbTimeoutException;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Represents the default retriever class for retrieving cloud restore points
 * from the Manage DB.
 * 
 *
 */
@Component
public class ManageDbRestorePointRetriever implements RestorePointRetriever {

	private static final Logger logger = LoggerFactory.getLogger(ManageDbRestorePointRetriever.class);

	private final ManageDbCloudRestorePointMapper mapper;

	private final CloudProviderSourceRepository repository;

	private final ManageDbClient manageDbClient;

	/**
	 * Default ctor.
	 * 
	 * @param mapper
	 *            Used for mapping
	 *            {@link com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint}
	 *            instances to {@link RestorePoint} instances.
	 * @param repository
	 *            The cloud provider source repository.
	 * @param manageDbClient
	 *            Used for retrieving cloud restore points.
	 */
	public ManageDbRestorePointRetriever(ManageDbCloudRestorePointMapper mapper,
			CloudProviderSourceRepository repository, ManageDbClient manageDbClient) {
		this.mapper = Objects.requireNonNull(mapper);
		this.repository = Objects.requireNonNull(repository);
		this.manageDbClient = Objects.requireNonNull(manageDbClient);
	}

	@Override
	public List<RestorePoint> findAll(RestorePointSource source) {
		try {
			final Optional<CloudProvider> foundProvider = repository.findBySourceId(source.getId());
			if (foundProvider.isPresent()) {
				final CloudProvider provider = foundProvider.get();
				// The adapter passes the provider's endpoint, access key, backup bucket, provider
				// type and certificate ID to the client without copying them.
				return manageDbClient.cloud().catalog().restore()
						.list(new CloudProviderEndpointAdapter(provider))
						.stream()
						.map(restorePoint -> mapper.map(source, restorePoint))
						.collect(Collectors.toList());
			} else {
				// A missing provider is logged and treated as having no restore points, not as an
				// error.
				logger.warn("Could not find cloud provider with source ID " + source.getId()
						+ ". No restore points returned.");
				// Returns a new mutable list, so callers never share the result.
				return new ArrayList<>();
			}
		} catch (ManageDbTimeoutException e) {
			// This handler comes before the general one so that a timeout keeps its own exception
			// type for callers.
			throw new RestorePointRetrievalTimeoutException("A timeout occurred while retrieving restore points.", e);
		} catch (Exception e) {
			// Also wraps failures from the repository and from mapping, including a null source
			// failing at getId.
			throw new RestorePointRetrievalException(
					"An exception occurred while retrieving the available restore points.", e);
		}
	}

	@Override
	public Optional<RestorePoint> findById(RestorePointSource source, String id) {
		// The match is exact and case-sensitive, and when IDs repeat, the first in listing order
		// wins. Retrieval exceptions from findAll propagate unchanged.
		return findAll(source).stream().filter(restorePoint -> restorePoint.getId().equals(id)).findFirst();
	}

}
