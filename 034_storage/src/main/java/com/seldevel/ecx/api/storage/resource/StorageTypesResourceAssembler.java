/*
 * Turns a list of storage provider factory descriptions into one paged collection resource. Each
 * description is converted by the injected per-type assembler. The collection's links are built
 * and paged before they are wrapped into the collection resource under StorageController.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StorageTypesResourceAssembler {

	@Autowired
	private StorageTypeResourceAssembler storageTypeResourceAssembler;

	public StorageTypesResource toResource(List<StorageProviderFactoryDescription> storageTypes, BaseQueryOptions queryOptions) {
        StorageTypesResource resource = new StorageTypesResource();      
       	List<StorageTypeResource> resources = new ArrayList<>();

       	// A null input list yields an empty collection rather than an error, so the page links
       	// then report a total of zero.
       	if (storageTypes != null) {
       		for (StorageProviderFactoryDescription storageType : storageTypes) {
       			resources.add(storageTypeResourceAssembler.toResource(storageType));
       		}
       	}

        StorageTypesResourceLinks links = new StorageTypesResourceLinks();
        links.buildLinks();
        // The total passed for paging is the number of converted items, so the collection is
        // always reported as complete, e.g. 3 types give a total of 3.
        ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);

        resource.setStorageTypes(ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));

        return resource;
	}
}
