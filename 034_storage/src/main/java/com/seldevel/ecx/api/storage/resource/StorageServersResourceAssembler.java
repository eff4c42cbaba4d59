/*
 * Builds the paged collection resource for the servers of one storage, in a catalog form and a
 * live form. Each input server is mapped by StorageServerResourceAssembler. The collection links
 * come from StorageServersResourceLinks with the catalog request parameters. ResourceUtility then
 * adds page links and wraps the items together with those links. A null array or list yields an
 * empty collection rather than an error.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageServersResourceAssembler {

    @Autowired
    private StorageServerResourceAssembler storageServerResourceAssembler;

    /**
     * The total passed for paging is the number of servers in the input array, so the page links
     * count only what this call received, e.g. 3 servers give a total of 3.
     */
    public StorageCatalogServersResource toCatalogResource(String storageId,
            StorageCatalogServer[] storageServers, BaseQueryOptions queryOptions) {
        StorageCatalogServersResource resource = new StorageCatalogServersResource();
        List<StorageCatalogServerResource> resources = new ArrayList<>();
        if (storageServers != null) {
            for (StorageCatalogServer storageServer : storageServers) {
                resources.add(storageServerResourceAssembler.toCatalogResource(storageServer, queryOptions));
            }
        }
        StorageServersResourceLinks links = new StorageServersResourceLinks();
        links.buildCatalogLinks(
                storageId,
                StorageHelper.getCatalogRelatedRequestParams(queryOptions)
        );
        ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, resources.size(), queryOptions);
        resource.setStorageCatalogServers(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageCatalogController.class));
        return resource;
    }

    /**
     * Live form: each StorageServer goes through the live single-server assembler and the
     * collection is wrapped against StorageController. Collection and page links are built the
     * same way as in the catalog form.
     */
    public StorageServersResource toResource(String storageId, List<StorageServer> storageServers, BaseQueryOptions queryOptions) {
        StorageServersResource resource = new StorageServersResource();
        List<StorageServerResource> resources = new ArrayList<>();
        if (storageServers != null) {
            for (StorageServer storageServer : storageServers) {
                resources.add(storageServerResourceAssembler.toResource(storageServer, queryOptions));
            }
        }
        StorageServersResourceLinks links = new StorageServersResourceLinks();
        links.buildCatalogLinks(
                storageId,
                StorageHelper.getCatalogRelatedRequestParams(queryOptions)
        );
        ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, resources.size(), queryOptions);
        resource.setStorageServers(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));
        return resource;
    }
}
