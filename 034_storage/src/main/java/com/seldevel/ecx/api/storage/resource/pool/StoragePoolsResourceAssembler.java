/*
 * Builds the collection resource for a set of pools. The injected StoragePoolResourceAssembler
 * turns each pool into a single-pool resource. Collection links for the storage, and for the
 * server if one is given, are then built. Page links are added using the count of converted pools,
 * and ResourceUtility wraps the list, links and query options into the collection stored on
 * StoragePoolsResource.
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StoragePoolsResourceAssembler
{
    /**
     * Field injection only works when Spring creates this assembler; toResource uses the field for
     * every pool.
     */
    @Autowired
    private StoragePoolResourceAssembler storagePoolResourceAssembler;

    public StoragePoolsResource toResource(String storageId, String serverId, StoragePool[] pools, BaseQueryOptions queryOptions)
    {
        StoragePoolsResource poolsResource = new StoragePoolsResource();
        List<StoragePoolResource> poolResources = new ArrayList<StoragePoolResource>();
        // A null array yields an empty list, so the response still carries links and a total of
        // zero.
        if (pools != null)
        {
            for (StoragePool pool : pools)
            {
                poolResources.add(storagePoolResourceAssembler.toResource(serverId, pool));
            }
        }

        StoragePoolsResourceLinks links = new StoragePoolsResourceLinks();
        links.buildLinks(storageId, serverId);
        // The total passed is the number of pools converted in this call; for example, 3 pools
        // give a total of 3.
        ResourceUtility.addPageLinksWithTotal(links, StorageController.class, poolResources.size(), queryOptions);

        poolsResource.setStoragePools(ResourceUtility.buildCollectionResource(poolResources, links, queryOptions, StorageController.class));
        return poolsResource;
    }
}
