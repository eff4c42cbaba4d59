package com.seldevel.ecx.catalog.restore.cloud.provider.mapping.id;

import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.serviceprovider.cloud.domain.CloudProvider;

/**
 * Represents a unique ID extractor type for cloud providers.
 * 
 *
 */
public class CloudProviderUniqueIdExtractor implements UniqueIdMapper.UniqueIdExtractor<CloudProvider> {

	/**
	 * The UUID, not the numeric id, is the unique id. Both the source mapper and findSourceId rely
	 * on it, so changing it changes every cloud source id.
	 */
	@Override
	public String extractUniqueId(CloudProvider provider) {
		return provider.getUuid();
	}

}
