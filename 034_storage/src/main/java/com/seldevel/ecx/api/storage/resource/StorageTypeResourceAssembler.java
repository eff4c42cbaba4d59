/*
 * Wraps a provider type description in a StorageTypeResource and attaches links built from the
 * description's type name.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;

public class StorageTypeResourceAssembler  {
	
	public StorageTypeResource toResource(StorageProviderFactoryDescription type) {
		StorageTypeResource storageTypeResource = new StorageTypeResource();
		storageTypeResource.setStorageImplementedType(type);
		
		// set links
		StorageTypeResourceLinks storageTypeResourceLinks = new StorageTypeResourceLinks();
		// The description must be non-null, because its type name keys the self, up-relative and
		// storages links.
		storageTypeResourceLinks.buildLinks(type.getType());
		storageTypeResource.setLinks(storageTypeResourceLinks);
		
		return storageTypeResource;
	}

}
