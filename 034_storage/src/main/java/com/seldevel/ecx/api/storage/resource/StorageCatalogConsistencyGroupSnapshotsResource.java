/*
 * Response wrapper for a list of consistency group snapshot resources, held as a
 * CollectionResource and written inline through Jackson unwrapping. Its name mixin labels the
 * elements "storageConsistencyGroupSnapshots", a key that drops the word Catalog found in the Java
 * names.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageCatalogConsistencyGroupSnapshotsResourceNameMixin.class,
    StorageCatalogConsistencyGroupSnapshot.class, DTOProviderBaseTypeIgnoreMixin.class })
public class StorageCatalogConsistencyGroupSnapshotsResource {

    // Unwrapped, so the collection's properties appear at the top level of this object and this
    // long field name never reaches the JSON.
    @JsonUnwrapped
    private CollectionResource<StorageCatalogConsistencyGroupSnapshotResource> storageCatalogConsistencyGroupSnapshots;

    /**
     * @return the storageCatalogConsistencyGroupSnapshots
     */
    public CollectionResource<StorageCatalogConsistencyGroupSnapshotResource> getStorageCatalogConsistencyGroupSnapshots() {
        return storageCatalogConsistencyGroupSnapshots;
    }

    /**
     * @param
     *            storageCatalogConsistencyGroupSnapshots
     *            the storageCatalogConsistencyGroupSnapshots to set
     */
    public void setStorageCatalogConsistencyGroupSnapshots(
            final CollectionResource<StorageCatalogConsistencyGroupSnapshotResource> storageCatalogConsistencyGroupSnapshots) {
        this.storageCatalogConsistencyGroupSnapshots = storageCatalogConsistencyGroupSnapshots;
    }

}
