package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupSnapshotResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

/**
 * Represents a storage consistency group snapshot.
 * 
 */
@ECDefaultVisibility
public class StorageConsistencyGroupSnapshotResource
        extends StorageCatalogConsistencyGroupSnapshotResource {
}
