/*
 * Storage server resource that adds nothing to its catalog server parent.
 */
package com.seldevel.ecx.api.storage.resource;

public class StorageServerResource extends StorageCatalogServerResource {
}
