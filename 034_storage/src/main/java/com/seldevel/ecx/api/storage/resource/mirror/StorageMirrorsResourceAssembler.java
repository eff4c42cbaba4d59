/*
 * Builds a paged collection of mirror resources in two forms, catalog and live. Each form hands
 * every element to StorageMirrorResourceAssembler, then adds collection links and page links. The
 * catalog path links against StorageCatalogController and passes the query's catalog request
 * parameters; the live path links against StorageController. serverId only shapes the collection
 * links and, for live mirrors, each element's links.
 */
package com.seldevel.ecx.api.storage.resource.mirror;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMirror;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogMirror;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageMirrorsResourceAssembler {

    /**
     * Spring injects this field; an assembler created with new keeps it null and fails on the
     * first non-empty array.
     */
    @Autowired
    private StorageMirrorResourceAssembler storageMirrorResourceAssembler;

    public StorageMirrorsResource toCatalogResource(String storageType, String storageId, String serverId,
            StorageCatalogMirror[] mirrors, BaseQueryOptions queryOptions) {
        StorageMirrorsResource resource = new StorageMirrorsResource();

        List<StorageMirrorResource> resources = new ArrayList<StorageMirrorResource>();
        // A null array yields an empty list, so the response still carries links and a total of
        // zero.
        if (mirrors != null) {
            for (StorageCatalogMirror mirror : mirrors) {
                resources.add(storageMirrorResourceAssembler.toCatalogResource(mirror, queryOptions));
            }
        }

        StorageMirrorsResourceLinks links = new StorageMirrorsResourceLinks();
        links.buildCatalogLinks(storageType, storageId, serverId,
                StorageHelper.getCatalogRelatedRequestParams(queryOptions));
        // The total passed for paging is the number of resources built from this array; for
        // example, 3 mirrors give a total of 3.
        ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, resources.size(), queryOptions);

        resource.setStorageMirrors(
                ResourceUtility.buildCollectionResource(resources, links, queryOptions,
                        StorageCatalogController.class));
        return resource;
    }

    public StorageMirrorsResource toResource(String storageType, String storageId, String serverId,
            StorageMirror[] mirrors, BaseQueryOptions queryOptions) {
        StorageMirrorsResource resource = new StorageMirrorsResource();

        List<StorageMirrorResource> resources = new ArrayList<StorageMirrorResource>();
        if (mirrors != null) {
            for (StorageMirror mirror : mirrors) {
                resources.add(storageMirrorResourceAssembler.toResource(serverId, mirror));
            }
        }

        StorageMirrorsResourceLinks links = new StorageMirrorsResourceLinks();
        links.buildLinks(storageType, storageId, serverId);
        // The total follows the same rule as the catalog path, but against StorageController.
        ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);

        resource.setStorageMirrors(
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));
        return resource;
    }
}
