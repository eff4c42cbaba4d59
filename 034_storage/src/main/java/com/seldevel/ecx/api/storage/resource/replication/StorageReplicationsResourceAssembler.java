/*
 * Assembles the replication list response for a storage, optionally scoped to one server. Both
 * methods follow the same order: map each input element through the single-item assembler, build
 * collection-level links, add page links that use the number of mapped items as the total, then
 * wrap the list and the links in a CollectionResource. toCatalogResource takes catalog entries and
 * uses StorageCatalogController with catalog request params. toResource takes live replications
 * and uses StorageController.
 */
package com.seldevel.ecx.api.storage.resource.replication;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageReplicationsResourceAssembler {

    /**
     * Field injection; Spring must supply this before either method runs, or any non-empty input
     * array throws NullPointerException.
     */
    @Autowired
    private StorageReplicationResourceAssembler storageReplicationResourceAssembler;

    public StorageReplicationsResource toCatalogResource(String storageType, String storageId, String serverId,
            StorageCatalogReplication[] storageCatalogReplications, BaseQueryOptions opts) {
        StorageReplicationsResource replicationsResource = new StorageReplicationsResource();
        List<StorageReplicationResource> replicationResources = new ArrayList<StorageReplicationResource>();

        // A null array is handled like an empty one: the list stays empty, and links plus a total
        // of zero are still produced.
        if (storageCatalogReplications != null) {
            for (StorageCatalogReplication replication : storageCatalogReplications) {
                StorageReplicationResource replicationResource = storageReplicationResourceAssembler.toCatalogResource(replication,
                        opts);
                replicationResources.add(replicationResource);
            }
        }
        StorageReplicationsResourceLinks replicationsResourceLinks = new StorageReplicationsResourceLinks();

        // Items built by toCatalogResource never carry the server in their links, while these
        // collection links include it whenever serverId is non-null.
        replicationsResourceLinks.buildCatalogLinks(storageType, storageId, serverId, StorageHelper.getCatalogRelatedRequestParams(opts));

        // The total is the size of the list built above, so three entries give page links for a
        // total of 3. This step must follow the loop and must come before the links object is
        // passed to buildCollectionResource.
        ResourceUtility.addPageLinksWithTotal(replicationsResourceLinks, StorageCatalogController.class, replicationResources.size(),
                opts);

        CollectionResource<StorageReplicationResource> collectionResource = ResourceUtility.buildCollectionResource(replicationResources,
                replicationsResourceLinks, opts, StorageCatalogController.class);

        replicationsResource.setStorageReplications(collectionResource);

        return replicationsResource;
    }

    public StorageReplicationsResource toResource(String storageType, String storageId, String serverId,
            StorageReplication[] storageReplications, BaseQueryOptions queryOptions) {
        StorageReplicationsResource replicationsResource = new StorageReplicationsResource();
        List<StorageReplicationResource> replicationResources = new ArrayList<StorageReplicationResource>();

        // Same null handling as the catalog path: a null array yields an empty collection.
        if (storageReplications != null) {
            for (StorageReplication replication : storageReplications) {
                // Unlike the catalog path, each item gets server-scoped links built from serverId,
                // and the query options are not passed down.
                StorageReplicationResource replicationResource = storageReplicationResourceAssembler.toResource(serverId,
                        replication);
                replicationResources.add(replicationResource);
            }
        }
        StorageReplicationsResourceLinks replicationsResourceLinks = new StorageReplicationsResourceLinks();

        replicationsResourceLinks.buildLinks(storageType, storageId, serverId);

        // Same paging step as the catalog path, but rooted at StorageController and driven by
        // queryOptions.
        ResourceUtility.addPageLinksWithTotal(replicationsResourceLinks, StorageController.class, replicationResources.size(),
                queryOptions);

        CollectionResource<StorageReplicationResource> collectionResource = ResourceUtility.buildCollectionResource(replicationResources,
                replicationsResourceLinks, queryOptions, StorageController.class);

        replicationsResource.setStorageReplications(collectionResource);

        return replicationsResource;
    }

}
