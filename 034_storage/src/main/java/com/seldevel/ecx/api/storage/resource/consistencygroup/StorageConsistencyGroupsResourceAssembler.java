/*
 * Builds the paged collection resource for the consistency groups of one storage. The injected
 * single-group assembler turns each group in the array into an item resource. The collection then
 * receives its own links, plus paging links based on the item count and query options, and
 * ResourceUtility wraps items and links together. The catalog form roots its links at the catalog
 * controller, and the server form at the storage controller.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupsResource;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageConsistencyGroupsResourceAssembler {

	/**
	 * Injected by Spring; without it, assembling any non-empty array fails on the first element.
	 */
	@Autowired
	private StorageConsistencyGroupResourceAssembler storageConsistencyGroupResourceAssembler;
    
    /**
     * Catalog form: the item links and the collection links both carry the request parameters
     * derived from the same query options.
     */
    public StorageCatalogConsistencyGroupsResource toCatalogResource(String storageId, String serverId, StorageCatalogConsistencyGroup[] consistencyGroups, BaseQueryOptions queryOptions) {
    	StorageCatalogConsistencyGroupsResource consistencyGroupsResource = new StorageCatalogConsistencyGroupsResource();
        List<StorageCatalogConsistencyGroupResource> consistencyGroupResourceList = new ArrayList<>();
        // A null array yields an empty list; the collection and its links are still returned, with
        // a total of zero.
        if (null != consistencyGroups) {
            for (StorageCatalogConsistencyGroup storageConsistencyGroup : consistencyGroups) {
            	StorageCatalogConsistencyGroupResource consistencyGroupResource = storageConsistencyGroupResourceAssembler.toCatalogResource(storageConsistencyGroup, queryOptions);
                consistencyGroupResourceList.add(consistencyGroupResource);
            }
        }

        final StorageConsistencyGroupsResourceLinks tpLinks = new StorageConsistencyGroupsResourceLinks();
        tpLinks.buildCatalogLinks(storageId,StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        // The total handed to the paging links is just the size of this list, for example 5 for
        // five groups.
        ResourceUtility.addPageLinksWithTotal(tpLinks, StorageCatalogController.class, consistencyGroupResourceList.size(), queryOptions);
        consistencyGroupsResource.setStorageCatalogConsistencyGroups(ResourceUtility.buildCollectionResource(consistencyGroupResourceList, tpLinks, queryOptions,StorageCatalogController.class));
        return consistencyGroupsResource;
    }

    /**
     * Server form: items are built from the service-provider groups without query options, and the
     * collection links come from the storage and server ids. The query options reach only the
     * paging and the collection wrapper.
     */
    public StorageConsistencyGroupsResource toResource(String storageId, String serverId, StorageConsistencyGroup[] consistencyGroups, BaseQueryOptions queryOptions) {
    	StorageConsistencyGroupsResource consistencyGroupsResource = new StorageConsistencyGroupsResource();
		List<StorageConsistencyGroupResource> consistencyGroupResourceList = new ArrayList<>();
        if (null != consistencyGroups) {
            for (StorageConsistencyGroup consistencyGroup : consistencyGroups) {
                StorageConsistencyGroupResource consistencyGroupResource =  storageConsistencyGroupResourceAssembler.toResource(consistencyGroup);
                consistencyGroupResourceList.add(consistencyGroupResource);
            }
        }
        final StorageConsistencyGroupsResourceLinks tpLinks = new StorageConsistencyGroupsResourceLinks();
        tpLinks.buildLinks(storageId, serverId);
        ResourceUtility.addPageLinksWithTotal(tpLinks, StorageController.class, consistencyGroupResourceList.size(), queryOptions);
        consistencyGroupsResource.setStorageConsistencyGroups(ResourceUtility.buildCollectionResource(consistencyGroupResourceList, tpLinks, queryOptions,StorageController.class));
        return consistencyGroupsResource;

    }
    
}
