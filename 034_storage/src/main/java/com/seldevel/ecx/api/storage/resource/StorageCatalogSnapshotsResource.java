/*
 * Wraps a collection of storage snapshot resources so that, through Jackson unwrapping, the
 * collection's own properties appear directly in this object's JSON rather than under a nested
 * field. The class annotation lists the collection type, the snapshot element type and two mixin
 * interfaces, one of which names the element list storageSnapshots.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageCatalogSnapshotsResourceNameMixin.class,
        StorageCatalogSnapshot.class, DTOProviderBaseTypeIgnoreMixin.class })
public class StorageCatalogSnapshotsResource {

    // With Jackson unwrapping, a null collection writes no properties at all.
    @JsonUnwrapped
    private CollectionResource<StorageCatalogSnapshotResource> storageCatalogSnapshots;

    public CollectionResource<StorageCatalogSnapshotResource> getStorageCatalogSnapshots() {
        return storageCatalogSnapshots;
    }

    /**
     * @param storageCatalogSnapshots the storageCatalogSnapshots to set
     */
    public void setStorageCatalogSnapshots(CollectionResource<StorageCatalogSnapshotResource> storageCatalogSnapshots) {
        this.storageCatalogSnapshots = storageCatalogSnapshots;
    }

}
