/*
 * Turns arrays of catalog or plain storage LUN records into a paged collection resource. Each
 * element is converted by the injected single-LUN assembler. The collection's up and self links
 * are then built for the storage and the optional volume. Page links are added from the element
 * count and the query options, and the list and links are wrapped together as one collection
 * resource.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageLunsResourceAssembler {
    
	@Autowired
    private StorageLunResourceAssembler storageLunResourceAssembler;
    
    public StorageCatalogLunsResource toCatalogResource(String storageId, String volumeId, StorageCatalogLun[] luns, BaseQueryOptions queryOptions) {
    	StorageCatalogLunsResource resource = new StorageCatalogLunsResource();
    	List<StorageCatalogLunResource> resources = new ArrayList<StorageCatalogLunResource>();
    	// A null array yields an empty collection that still carries its links and page links; it
    	// is not treated as an error.
    	if (luns != null) { 
    		for (StorageCatalogLun lun: luns) {
    		    resources.add(storageLunResourceAssembler.toCatalogResource(lun, queryOptions));
    		} 
    	}	
    	StorageLunsResourceLinks links = new StorageLunsResourceLinks();
    	// The request parameters are derived from the query options and handed to the link builder
    	// along with the storage and volume ids.
    	links.buildCatalogLinks(storageId, volumeId, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
    	// The total used for paging is the number of converted elements, so for three LUNs the
    	// page links are computed against a total of 3.
    	ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, resources.size(), queryOptions);
		resource.setStorageCatalogLuns(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageCatalogController.class));
    	return resource;
    }
    
    /**
     * Same flow as toCatalogResource, but each LUN is converted without the query options. The
     * links and paging still use buildCatalogLinks and the catalog controller.
     */
    public StorageLunsResource toResource(String storageId, String volumeId, StorageLun[] luns, BaseQueryOptions queryOptions) {
    	StorageLunsResource resource = new StorageLunsResource();
    	List<StorageLunResource> resources = new ArrayList<StorageLunResource>();
    	if (luns != null) { 
    		for (StorageLun lun: luns) {
    		    resources.add(storageLunResourceAssembler.toResource(lun));
    		} 
    	}	
    	StorageLunsResourceLinks links = new StorageLunsResourceLinks();
    	links.buildCatalogLinks(storageId, volumeId, StorageHelper.getCatalogRelatedRequestParams(queryOptions));
    	ResourceUtility.addPageLinksWithTotal(links, StorageCatalogController.class, resources.size(), queryOptions);
		resource.setStorageLuns(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageCatalogController.class));
    	return resource;
    }
}
