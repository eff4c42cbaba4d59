/*
 * Assembles a list of common management disk records into a paged disks collection under the
 * storage controller. Each record goes through the injected single-disk assembler together with
 * the server id. Collection links are then built for the storage and the optional server, and page
 * links are added using the element count. Finally the list is wrapped as the collection.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementDisk;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageManagementDisksResourceAssembler {
	
	@Autowired
    private StorageManagementDiskResourceAssembler storageManagementDiskResourceAssembler;
	
	public StorageManagementDisksResource toResource(String storageId,String serverId, List<CommonStorageManagementDisk> disks, BaseQueryOptions queryOptions) {
		StorageManagementDisksResource resource = new StorageManagementDisksResource();
    	List<StorageManagementDiskResource> resources = new ArrayList<StorageManagementDiskResource>();
    	// A null list produces an empty collection that still gets its links and page links.
    	if (disks != null) { 
    		for (CommonStorageManagementDisk disk: disks) {
    		    resources.add(storageManagementDiskResourceAssembler.toResource(serverId, disk));
    		} 
    	}	
    	StorageManagementDisksResourceLinks links = new StorageManagementDisksResourceLinks();
    	links.buildLinks(storageId, serverId);
    	// The paging total is the size of the converted list, so five disks give a total of 5.
    	ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);
		resource.setStorageDisks(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));
    	return resource;
	}
}
