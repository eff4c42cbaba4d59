package com.seldevel.ecx.catalog.restore.cloud.provider.mapping;

import com.seldevel.ecx.catalog.restore.cloud.provider.managedb.ManageDbRestorePointRetriever;
import com.seldevel.ecx.catalog.restore.cloud.provider.mapping.id.CloudProviderUniqueIdExtractor;
import com.seldevel.ecx.catalog.restore.domain.DeferredRestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Represents a mapper type for mapping {@link CloudProvider} instances to
 * {@link RestorePointSource} instances.
 * 
 *
 */
@Component
public class CloudProviderSourceMapper {

	/**
	 * This retriever is handed to every mapped source, so the deferred source can fetch its
	 * restore points later.
	 */
	private final ManageDbRestorePointRetriever retriever;

	/**
	 * Default ctor.
	 * 
	 * @param retriever
	 *            Used to retrieve the restore points of a given
	 *            {@link CloudProvider}.
	 */
	@Autowired
	public CloudProviderSourceMapper(ManageDbRestorePointRetriever retriever) {
		this.retriever = Objects.requireNonNull(retriever);
	}

	/**
	 * Maps the provided {@link CloudProvider} instance into a
	 * {@link RestorePointSource} instance. The returned instance will be a
	 * {@link DeferredRestorePointSource} without a site.
	 * 
	 * @param provider
	 *            The non-null {@link CloudProvider} instance to be mapped.
	 * @return The mapped {@link RestorePointSource} instance.
	 */
	public RestorePointSource toSource(CloudProvider provider) {
		Objects.requireNonNull(provider);
		// The id is the provider UUID from the same extractor CloudCatalogRestoreProvider uses.
		// That keeps source ids consistent across both lookups.
		final UniqueIdMapper<CloudProvider> idMapper = new UniqueIdMapper<CloudProvider>(
				new CloudProviderUniqueIdExtractor());
		final String id = idMapper.toId(provider);
		final String name = provider.getName();
		final String providerType = provider.getProviderType();
		// The UUID becomes the source id and the numeric provider id travels with it. The
		// retriever later finds the provider again by the source id.
		return DeferredRestorePointSource.withoutSite(id, name, providerType, provider.getId(), retriever);
	}

}
