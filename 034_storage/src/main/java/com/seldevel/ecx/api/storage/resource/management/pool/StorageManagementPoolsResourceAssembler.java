/*
 * Builds the paged collection response for management pools. Each pool goes through the
 * single-pool assembler. Then the collection links are built for the storage and server, page
 * links are added using the list size as the total, and the list, links and query options are
 * combined into one collection resource. The first overload reads maxStreams from the query's
 * non-pagination parameters, while the second takes it as an argument.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageManagementPoolsResourceAssembler {

	/**
	 * Injected by Spring. If this class is created with new outside the container, the field is
	 * null and toResource fails for any non-empty list, even in the fallback path.
	 */
	@Autowired
	private StorageManagementPoolResourceAssembler storageManagementPoolResourceAssembler;

	public StorageManagementPoolsResource toResource(String storageId, String serverId,
			List<CommonStorageManagementPool> pools, BaseQueryOptions queryOptions) {
		StorageManagementPoolsResource resource = new StorageManagementPoolsResource();

		List<StorageManagementPoolResource> resources = new ArrayList<StorageManagementPoolResource>();
		// A null pool list is treated as empty.
		if (pools != null) {
			for (CommonStorageManagementPool pool : pools) {
				try {
					// A missing maxStreams key gives null, which leaves each pool's own value
					// unchanged.
					Integer maxStreams = (Integer) queryOptions.getNonPaginationParams().get("maxStreams");
					resources.add(storageManagementPoolResourceAssembler.toResource(serverId, pool, maxStreams));
				} catch (Exception e) {
					// Any exception, such as a ClassCastException when maxStreams arrived as a
					// String, falls back to converting the pool without an override.
					resources.add(storageManagementPoolResourceAssembler.toResource(serverId, pool));
				}
			}
		}

		StorageManagementPoolsResourceLinks links = new StorageManagementPoolsResourceLinks();
		links.buildLinks(storageId, serverId);
		// The total passed here is the number of pools given to this call, so the page links
		// reflect only this list.
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);

		resource.setStoragePools(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				StorageController.class));
		return resource;
	}

	/**
	 * Unlike the first overload, this one has no fallback, so a conversion failure propagates; a
	 * null maxStreams keeps each pool's own value.
	 */
	public StorageManagementPoolsResource toResource(String storageId, String serverId,
			List<CommonStorageManagementPool> pools, BaseQueryOptions queryOptions, Integer maxStreams) {
		StorageManagementPoolsResource resource = new StorageManagementPoolsResource();

		List<StorageManagementPoolResource> resources = new ArrayList<StorageManagementPoolResource>();
		if (pools != null) {
			for (CommonStorageManagementPool pool : pools) {
				resources.add(storageManagementPoolResourceAssembler.toResource(serverId, pool, maxStreams));
			}
		}

		StorageManagementPoolsResourceLinks links = new StorageManagementPoolsResourceLinks();
		links.buildLinks(storageId, serverId);
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);

		resource.setStoragePools(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				StorageController.class));
		return resource;
	}
}
