/*
 * Server-scoped LUN resource; it inherits all fields and serialization from the catalog variant.
 */
package com.seldevel.ecx.api.storage.resource.lun;

public class StorageLunResource extends StorageCatalogLunResource {
}
