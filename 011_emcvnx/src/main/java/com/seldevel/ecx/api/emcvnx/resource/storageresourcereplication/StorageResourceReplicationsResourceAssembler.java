/*
 * Builds the list response for all replications on one array. toResource fetches every record from
 * the provider and converts each non-null entry with the single-item assembler. It then attaches
 * collection and paging links and wraps the result so the items serialize under one named list.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageResourceReplicationsResourceAssembler  {

    @Autowired
    private EMCVNXUtils emcvnxUtils;

    @Autowired
    private StorageResourceReplicationResourceAssembler storageResourceReplicationResourceAssembler;

    @Autowired
    private AuthorizationLib authorizationLib;

    public StorageResourceReplicationsResource toResource(EMCVNXClient client,
            String emcvnxId, BaseQueryOptions queryOptions) {

        // queryOptions is not passed to the provider, so the full array is fetched whichever page
        // is requested.
        EMCVNXStorageResourceReplication[] storageResourceReplications = emcvnxUtils.getImplEmcvnxProvider().getStorageResourceReplications(client);
        CollectionResource<StorageResourceReplicationResource> storageResourceReplicationResources = buildReplicationsResource(
                client, storageResourceReplications, emcvnxId, queryOptions);
        StorageResourceReplicationsResource storageResourceReplicationsResource = new StorageResourceReplicationsResource();
        storageResourceReplicationsResource.setStorageResourceReplications(storageResourceReplicationResources);
        return storageResourceReplicationsResource;
    }

    private CollectionResource<StorageResourceReplicationResource> buildReplicationsResource(
            EMCVNXClient client, 
            EMCVNXStorageResourceReplication[] replicationPairs, 
            String emcvnxId,
            BaseQueryOptions queryOptions) {
        
        // Items keep the order in which the provider returned them.
        List<StorageResourceReplicationResource> resources = new ArrayList<StorageResourceReplicationResource>();
        for (EMCVNXStorageResourceReplication replicationPair : replicationPairs) {
            // Null entries are dropped instead of failing the whole listing.
            if (replicationPair != null) {
                // Each item gets its own site info and item links from the single-item assembler.
                resources.add(storageResourceReplicationResourceAssembler.toResource(replicationPair, emcvnxId));
            }
        }        
        
        StorageResourceReplicationsResourceLinks links = new StorageResourceReplicationsResourceLinks(emcvnxId);
        links.buildLinks(emcvnxId);
        // The total is the count after null entries are dropped. For example, an array of five
        // with one null entry reports four.
        ResourceUtility.addPageLinksWithTotal(links, EMCVNXController.class, resources.size(),
                queryOptions);
        
        // Combines the converted items, the collection links and the query options into the
        // collection that toResource wraps.
        CollectionResource<StorageResourceReplicationResource> results = ResourceUtility
                .buildCollectionResource(resources, links, queryOptions,
                        EMCVNXController.class);
        return results;
    }   
}
