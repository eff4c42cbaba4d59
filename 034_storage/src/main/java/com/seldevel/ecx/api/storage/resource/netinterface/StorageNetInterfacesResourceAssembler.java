/*
 * Turns an array of network interfaces into a collection resource. There is one entry point for
 * catalog objects and one for live objects. Each maps every element through the single-item
 * assembler, builds the collection's own links, adds page links using the element count as the
 * total, and wraps everything through ResourceUtility. The two differ in the controller the links
 * are rooted at.
 */
package com.seldevel.ecx.api.storage.resource.netinterface;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogNetInterface;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageNetInterfacesResourceAssembler {
	
	/**
	 * Injected by Spring. An instance created with new leaves this null, and the loops then fail
	 * on the first element.
	 */
	@Autowired
	private StorageNetInterfaceResourceAssembler storageNetInterfaceResourceAssembler;

	public StorageNetInterfacesResource toCatalogResource(String storageType,String storageId,String serverId,StorageCatalogNetInterface[] netInterfaces,BaseQueryOptions queryOptions) {

		// Set properties
		StorageNetInterfacesResource resource = new StorageNetInterfacesResource();
		List<StorageNetInterfaceResource> resources = new ArrayList<StorageNetInterfaceResource>();
		// A null array gives an empty list with total 0, and the collection links are still built.
		if(netInterfaces != null) {
			for(StorageCatalogNetInterface netInterface : netInterfaces) {
				resources.add(storageNetInterfaceResourceAssembler.toCatalogResource(netInterface, queryOptions));
			}
		}
		
		// Setup the link information
		StorageNetInterfacesResourceLinks links = new StorageNetInterfacesResourceLinks();
		// serverId only shapes the collection links. The per-item catalog links are built without
		// it, so items never carry a server segment, even when the collection is nested under a
		// server.
		links.buildCatalogLinks(storageType,storageId,serverId,StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		// The total is the number of elements passed in, so three interfaces give a total of 3.
		ResourceUtility.addPageLinksWithTotal(links,StorageCatalogController.class,resources.size(),queryOptions);
		resource.setStorageNetInterfaces(ResourceUtility.buildCollectionResource(resources, links, queryOptions,StorageCatalogController.class));
		
		return resource;
	}

	public StorageNetInterfacesResource toResource(String storageType, String storageId, String serverId,StorageNetInterface[] netInterfaces, BaseQueryOptions queryOptions) {
		// Set properties
		StorageNetInterfacesResource resource = new StorageNetInterfacesResource();
		List<StorageNetInterfaceResource> resources = new ArrayList<StorageNetInterfaceResource>();
		if(netInterfaces != null) {
			for(StorageNetInterface netInterface : netInterfaces) {
				// serverId is passed to each item, so item links nest under the server, unlike the
				// catalog path above.
				resources.add(storageNetInterfaceResourceAssembler.toResource(serverId,netInterface));
			}
		}
		
		// Setup the link information
		StorageNetInterfacesResourceLinks links = new StorageNetInterfacesResourceLinks();
		links.buildLinks(storageType,storageId,serverId);
		// Page links and the collection are rooted at StorageController here rather than the
		// catalog controller.
		ResourceUtility.addPageLinksWithTotal(links,StorageController.class,resources.size(),queryOptions);
		resource.setStorageNetInterfaces(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));
		
		return resource;
	}

}
