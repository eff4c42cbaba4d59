/*
 * Consistency group resource that adds nothing to the catalog consistency group resource it
 * extends.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.seldevel.ecx.api.storage.resource.StorageCatalogConsistencyGroupResource;

public class StorageConsistencyGroupResource extends StorageCatalogConsistencyGroupResource {
}
