/*
 * Inherits everything from the catalog volume resource and adds no members.
 */
package com.seldevel.ecx.api.storage.resource;

public class StorageVolumeResource extends StorageCatalogVolumeResource {
	
}
