/*
 * Builds the paged collection resource for the snapshots of one consistency group. Each array
 * element goes through the injected single-snapshot assembler. The collection then gets its own
 * self and up links, plus paging links computed from the list size and the query options.
 * ResourceUtility finally wraps the list and links into the collection. The catalog and server
 * forms take the same steps but use different controllers for their links.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupSnapshotResource;
import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupSnapshotsResource;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageConsistencyGroupSnapshotsResourceAssembler {

    /**
     * Filled by Spring injection; if it is absent, any non-empty array fails when its first
     * element is assembled.
     */
    @Autowired
    private StorageConsistencyGroupSnapshotResourceAssembler storageConsistencyGroupSnapshotResourceAssembler;

    /**
     * The same query options shape each snapshot's catalog links and the collection's links and
     * paging, so items and collection carry the same request parameters.
     */
    public StorageCatalogConsistencyGroupSnapshotsResource toCatalogResource(String storageType, String storageId, String storageConsistencyGroupId, StorageCatalogConsistencyGroupSnapshot[] consistencyGroupSnapshots, BaseQueryOptions queryOptions) {
    	StorageCatalogConsistencyGroupSnapshotsResource consistencyGroupSnapshotsResource = new StorageCatalogConsistencyGroupSnapshotsResource();
        List<StorageCatalogConsistencyGroupSnapshotResource> consistencyGroupSnapshotResourceList = new ArrayList<>();

        // A null array is treated like an empty one: the list stays empty, but the collection
        // links and paging are still built, with a total of zero.
        if (null != consistencyGroupSnapshots) {
            for (StorageCatalogConsistencyGroupSnapshot snapshot : consistencyGroupSnapshots) {
                StorageCatalogConsistencyGroupSnapshotResource snapshotResource = storageConsistencyGroupSnapshotResourceAssembler.toCatalogResource(snapshot, queryOptions);
                consistencyGroupSnapshotResourceList.add(snapshotResource);
            }
        }

        final StorageConsistencyGroupSnapshotsResourceLinks tpLinks = new StorageConsistencyGroupSnapshotsResourceLinks();
        tpLinks.buildCatalogLinks(storageType, storageId, storageConsistencyGroupId,StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        // The total passed is only the number of elements in this array; with three snapshots it
        // is 3.
        ResourceUtility.addPageLinksWithTotal(tpLinks, StorageCatalogController.class, consistencyGroupSnapshotResourceList.size(), queryOptions);
        consistencyGroupSnapshotsResource.setStorageCatalogConsistencyGroupSnapshots(ResourceUtility.buildCollectionResource(consistencyGroupSnapshotResourceList, tpLinks, queryOptions, StorageCatalogController.class));
        return consistencyGroupSnapshotsResource;
    }

    /**
     * Server form: serverId places the collection under a server. Neither the item links nor the
     * collection's self and up links take request parameters, so the query options reach only the
     * paging and the collection wrapper.
     */
    public StorageConsistencyGroupSnapshotsResource toResource(String storageId, String serverId,String consistencyGroupId, StorageConsistencyGroupSnapshot[] consistencyGroupSnapshots, BaseQueryOptions queryOptions) {
    	StorageConsistencyGroupSnapshotsResource consistencyGroupSnapshotsResource = new StorageConsistencyGroupSnapshotsResource();
        List<StorageConsistencyGroupSnapshotResource> consistencyGroupSnapshotResourceList = new ArrayList<>();

        if (null != consistencyGroupSnapshots) {
            for (StorageConsistencyGroupSnapshot snapshot : consistencyGroupSnapshots) {
            	
            	StorageConsistencyGroupSnapshotResource snapshotResource = storageConsistencyGroupSnapshotResourceAssembler.toResource(snapshot);
                consistencyGroupSnapshotResourceList.add(snapshotResource);
                
            }
        }
        final StorageConsistencyGroupSnapshotsResourceLinks tpLinks = new StorageConsistencyGroupSnapshotsResourceLinks();
        tpLinks.buildLinks(storageId, serverId, consistencyGroupId);
        // Paging links are resolved against StorageController here, matching the server-scoped
        // self and up links.
        ResourceUtility.addPageLinksWithTotal(tpLinks, StorageController.class, consistencyGroupSnapshotResourceList.size(), queryOptions);
        consistencyGroupSnapshotsResource.setStorageConsistencyGroupSnapshots(ResourceUtility.buildCollectionResource(consistencyGroupSnapshotResourceList, tpLinks, queryOptions, StorageController.class));
        return consistencyGroupSnapshotsResource;
    	
    }
   
}
