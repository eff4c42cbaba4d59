/*
 * Wraps a list of catalog-backup snapshot resources as the REST response body. The static factory
 * adds paging links before it assembles the collection. The collection is unwrapped into the outer
 * JSON object, and the mixin named in ECMixIn carries a getElements annotated with the JSON name
 * snapshots.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, CatalogBackupSnapshotsResourceNameMixin.class})
public class CatalogBackupSnapshotsResource {

    // Unwrapped, so the collection's fields sit directly in this object's JSON rather than under a
    // nested property.
    @JsonUnwrapped
    private CollectionResource<StorageSnapshotResource> snapshotResources;

    public CatalogBackupSnapshotsResource(CollectionResource<StorageSnapshotResource> snapshotResources) {
        super();
        this.snapshotResources = snapshotResources;
    }

    public static <L extends BaseResourceLinks> CatalogBackupSnapshotsResource fromSnapshotResources(
            List<StorageSnapshotResource> resources, L links, BaseQueryOptions queryOptions) {
        return new CatalogBackupSnapshotsResource(createCollectionResource(resources, links, queryOptions));
    }

    // Page links are added to the links object before the collection is built, so the collection
    // receives them already in place. The total they report is the size of the list passed in:
    // with 25 resources it is 25.
    private static <L extends BaseResourceLinks> CollectionResource<StorageSnapshotResource> createCollectionResource(
            List<StorageSnapshotResource> resources, L links, BaseQueryOptions queryOptions) {
        ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class);
    }

    public CollectionResource<StorageSnapshotResource> getSnapshotResources() {
        return snapshotResources;
    }
}
