/*
 * Builds the paged LUN collection resources for the storage API. Each method maps every LUN
 * through the injected single-LUN assembler and builds collection-level links. It then adds paging
 * links from the query options, using the element count as the total, and wraps the list in a
 * CollectionResource. The catalog path roots links at StorageCatalogController and carries request
 * params, while the live path roots them at StorageController.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageLunsResourceAssembler {

	/**
	 * This field is only set by Spring injection, so an instance created outside the container has
	 * no element assembler for non-empty input.
	 */
	@Autowired
	private StorageLunResourceAssembler storageLunResourceAssembler;

	public StorageCatalogLunsResource toCatalogResource(String storageType, String storageId, String serverId,
			StorageCatalogLun[] luns, boolean hlo, BaseQueryOptions queryOptions) {
		StorageCatalogLunsResource resource = new StorageCatalogLunsResource();
		List<StorageCatalogLunResource> resources = new ArrayList<StorageCatalogLunResource>();

		// A null array yields an empty collection rather than an error, and paging then reports a
		// total of zero.
		if (luns != null) {
			for (StorageCatalogLun lun : luns) {
				resources.add(storageLunResourceAssembler.toCatalogResource(lun, hlo, queryOptions));
			}
		}

		StorageLunsResourceLinks links = new StorageLunsResourceLinks();
		// The request params string is computed here and again inside each element's links, so
		// collection and element links carry the same parameters for the same query options.
		links.buildCatalogLinks(storageType, storageId, serverId, StorageHelper.getCatalogRelatedRequestParams(queryOptions));

		/* apply query options */
		ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, resources.size(), queryOptions);

		// The total given to paging above is the number of LUNs passed in, so for example 25 LUNs
		// produce a total of 25 whatever the page size.
		resource.setStorageCatalogLuns(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageCatalogController.class));

		return resource;
	}

	public StorageCatalogLunsResource toResource(String storageType, String storageId, String serverId,
			List<StorageLun> luns, BaseQueryOptions queryOptions) {
		
		// Converts the list to an array and delegates to the array overload. A null list stays
		// null, so that overload treats it as empty.
		StorageLun[] lunsAsArray = luns == null ? null : luns.toArray(new StorageLun[0]);
		
		return toResource(storageType, storageId, serverId, lunsAsArray, queryOptions);
	}
	
	public StorageCatalogLunsResource toResource(String storageType, String storageId, String serverId,
			StorageLun[] luns, BaseQueryOptions queryOptions) {
		StorageCatalogLunsResource resource = new StorageCatalogLunsResource();
		List<StorageCatalogLunResource> resources = new ArrayList<StorageCatalogLunResource>();

		if (luns != null) {
			for (StorageLun lun : luns) {
				resources.add(storageLunResourceAssembler.toResource(serverId, lun));
			}
		}

		StorageLunsResourceLinks links = new StorageLunsResourceLinks();
		// Unlike the catalog path, no request params go into the collection links, and paging is
		// rooted at StorageController.
		links.buildLinks(storageType, storageId, serverId);

		/* apply query options */
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);

		resource.setStorageCatalogLuns(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));

		return resource;
	}
	
}
