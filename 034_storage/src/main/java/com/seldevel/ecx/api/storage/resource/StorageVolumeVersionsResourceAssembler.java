/*
 * Assembles the paged list of versions of one catalog volume. Request params are derived once from
 * the query options. They are shared by the collection links and by each version resource made
 * through StorageVolumeResourceAssembler.toVersionResource. The converted items and links are then
 * wrapped into a collection resource under StorageCatalogController.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageVolumeVersionsResourceAssembler {
	
	@Autowired
	private StorageVolumeResourceAssembler storageVolumeResourceAssembler;
	
	/**
	 * The public overload builds the collection links first, then delegates item conversion and
	 * wrapping to the private overload.
	 */
	public StorageVolumeVersionsResource toResource(String storageId, String volumeId, StorageCatalogVolume[] volumes, BaseQueryOptions queryOptions) {
		
		String requestParams = StorageHelper.getCatalogRelatedRequestParams(queryOptions);
		
		// Build links for: {storageId}/volume/{volumeId}/version
        StorageVolumeVersionsResourceLinks links = new StorageVolumeVersionsResourceLinks();
		links.buildLinks(storageId, volumeId, requestParams);
		
		StorageVolumeVersionsResource resource = toResource(storageId, volumes, queryOptions, requestParams, links);

		return resource;
	}

	private StorageVolumeVersionsResource toResource(String storageId, StorageCatalogVolume[] volumes, BaseQueryOptions queryOptions, String requestParams,
			StorageVolumeVersionsResourceLinks links) {
		List<StorageCatalogVolumeResource> resources = new ArrayList<>();

		// A null array gives an empty version list; the order of the items follows the array.
		if (volumes != null) {
			for (StorageCatalogVolume volume: volumes) {
		   	    resources.add(storageVolumeResourceAssembler.toVersionResource(volume, requestParams));
			}
		}	
				
		StorageVolumeVersionsResource resource = new StorageVolumeVersionsResource();
		// Unlike the storage-types collection, no total-based page links are added before
		// wrapping.
		resource.setVersions(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageCatalogController.class));
		
		return resource;
	}

}
