package com.seldevel.ecx.api.storage.resource.host;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageHostsResourceAssembler {

    /**
     * Field injection, so this assembler must come from the Spring context; with plain new, this
     * field stays null and any non-empty hosts array fails.
     */
    @Autowired
    private StorageHostResourceAssembler storageHostResourceAssembler;

    /**
     * Create a resource representation for storage host objects.
     * @param storageId storage id
     * @param serverId server id, may be null
     * @param hosts storage host array
     * @param queryOptions Query option
     * @return storage hosts resource
     */
    public StorageHostsResource toResource(String storageId, String serverId, StorageHost[] hosts, BaseQueryOptions queryOptions) {
        StorageHostsResource resource = new StorageHostsResource();
        List<StorageHostResource> resources = new ArrayList<StorageHostResource>();
        // A null hosts array gives an empty collection rather than an error, and the links are
        // still built.
        if (hosts != null) {
            for (StorageHost host : hosts) {
                resources.add(storageHostResourceAssembler.toResource(serverId, host));
            }
        }

        StorageHostsResourceLinks linksBuilder = new StorageHostsResourceLinks();
        // serverId may be null; the links then go to storageId/host without a server segment.
        linksBuilder.buildLinks(storageId, serverId);

        //add links for paging, and total
        ResourceUtility.addPageLinksWithTotal(linksBuilder, StorageController.class, resources.size(), queryOptions);

        resource.setStorageHosts(ResourceUtility.buildCollectionResource(resources, linksBuilder, queryOptions, StorageController.class));

        return resource;
    }

}
