package com.seldevel.ecx.api.storage.resource.netinterface;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

/**
 * Builds single net interface resources and their links, either from a live interface or from a
 * catalog entry.
 */
public class StorageNetInterfaceResourceAssembler {

	/**
	 * Builds a resource from a StorageNetInterface object
	 * @param serverId The server id used in the links
	 * @param netInterface The network interface object
	 * @return The resource object
	 */
	public StorageNetInterfaceResource toResource(String serverId,StorageNetInterface netInterface) {
		
		StorageNetInterfaceResource resource = new StorageNetInterfaceResource();
		
		// Set properties
		resource.setStorageNetInterface(ObjectMappingUtil.convert(netInterface.getCatalogObject(), StorageCatalogNetInterface.class));
		
		// Setup the link information
		StorageNetInterfaceResourceLinks links = new StorageNetInterfaceResourceLinks();
		// The server id comes from the caller rather than from the interface object, and it
		// appears in both the self and up paths.
		links.buildLinks(netInterface.getStorageType(), netInterface.getStorageId(),serverId, netInterface.getId());
		resource.setLinks(links);
		
		return resource;
	}
	
	/**
	 * Build a resource from a catalog network interface object
	 * @param netInterface The network interface object
	 * @param queryOptions The query options
	 * @return The resource object
	 */
	public StorageNetInterfaceResource toCatalogResource(StorageCatalogNetInterface netInterface,BaseQueryOptions queryOptions) {
		
		StorageNetInterfaceResource resource = new StorageNetInterfaceResource();
		
		// Set properties
		resource.setStorageNetInterface(netInterface);
		
		// Setup the link information
		StorageNetInterfaceResourceLinks links = new StorageNetInterfaceResourceLinks();
		// Catalog links use the primary key instead of the id, have no server segment, and end
		// with the query's catalog request parameters.
		links.buildCatalogLinks(netInterface.getStorageType(), netInterface.getStorageId(), netInterface.getPrimaryKey(), StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		resource.setLinks(links);
		
		return resource;
	}

}
