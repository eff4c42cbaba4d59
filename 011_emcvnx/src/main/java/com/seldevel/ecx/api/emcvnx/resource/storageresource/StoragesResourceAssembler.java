/*
 * Builds storage collections on two paths. toResource with a client gets the storages (all of
 * them, or one per "vnxId" filter value), converts each through StorageResourceAssembler's regular
 * path, adds collection and page links, and returns a JSON string written by this class's own
 * ObjectMapper. toCatalogResource takes storages from the caller, converts them through the
 * catalog path, and returns a StoragesResource object. init runs after injection and must have run
 * before toResource, because the mapper is null until then.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXStorageResourceController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class StoragesResourceAssembler 
{
	@Autowired
	private EMCVNXUtils emcvnxUtils;	
	
	@Autowired
	private StorageResourceAssembler storageResourceAssembler;
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	private ObjectMapper mapper;
	
	/**
	 * The mixins rename the collection's element list to "storageResources" and apply
	 * DTOProviderBaseIgnoreMixin to each provider storage object during serialization.
	 */
	@PostConstruct
	private void init()
	{
		mapper = new ObjectMapper();
		mapper.addMixInAnnotations(CollectionResource.class, StoragesResourceNameMixin.class);
		mapper.addMixInAnnotations(EMCVNXStorageResource.class, DTOProviderBaseIgnoreMixin.class);
	}
	
	public String toResource(EMCVNXClient emcvnxClient, String emcvnxId, BaseQueryOptions queryOptions)
	{
		EMCVNXStorageResource[] storages;
		
		Filters filters = queryOptions.getFilters();
    	// With no filters at all, every storage resource known to the provider is listed.
    	if (filters == null) {
    		storages = emcvnxUtils.getImplEmcvnxProvider().getStorageResources(emcvnxClient);
    	} else {
    		Vector<EMCVNXStorageResource> srs = new Vector<EMCVNXStorageResource>();
    		// Only "vnxId" filter values are used here, and each one is looked up as a storage id.
    		// If filters exist but none is "vnxId", the result is an empty array.
    		List<FilterWithOp> filterList = filters.getFilterList("vnxId");
    		if (filterList != null && filterList.size() > 0) {
    			for (FilterWithOp filter : filterList) {
    				EMCVNXStorageResource sr = emcvnxClient.getEmcvnxProvider()
    				    .getStorageResource(emcvnxClient, filter.getValue());
    				// Null lookup results are kept in the vector; buildStorageResources skips them
    				// later.
    				srs.addElement(sr);
    			}
    		}
    		storages = srs.toArray(new EMCVNXStorageResource[0]);
    	}
		
		CollectionResource<StorageResource> resource = buildStorageResources(emcvnxClient, storages, emcvnxId, queryOptions);
		return EMCVNXUtil.jsonToString(mapper, resource);
	}
	
	private CollectionResource<StorageResource> buildStorageResources(EMCVNXClient emcvnxClient, EMCVNXStorageResource[] storages, String emcvnxId, BaseQueryOptions queryOptions)
	{
		List<StorageResource> resources = new ArrayList<StorageResource>();
		for (EMCVNXStorageResource storage: storages) {
			// A null entry, such as a filter id that was not found, is dropped rather than failing
			// the whole collection.
			if (storage == null) {
				continue;
			}
		    resources.add(storageResourceAssembler.toResource(emcvnxClient, storage, emcvnxId));
		}
		
		StoragesResourceLinks links = new StoragesResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId);
		
		// The total is the number of resources actually built, after nulls are skipped. For
		// example, three vnxId filters with one not found give a total of 2.
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXStorageResourceController.class, resources.size(), queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXController.class);
	}
	
	public StoragesResource toCatalogResource(String emcvnxId, EMCVNXStorageResource[] storages, BaseQueryOptions queryOptions)
	{
		// Computed once and shared by every element link and by the collection links, so all of
		// them carry the same query parameters.
		String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		List<StorageResource> resources = new ArrayList<StorageResource>();
	    // Null entries are not skipped here, so every element passed in must be non-null.
	    for (EMCVNXStorageResource storage : storages) {	
			resources.add(storageResourceAssembler.toCatalogResource(emcvnxId, storage, requestParams));
		}
		
		StoragesResourceLinks links = new StoragesResourceLinks(emcvnxId);  	
		links.buildCatalogLinks(emcvnxId, requestParams);
		return toResource(emcvnxId, resources, queryOptions, links);
	}
	
	private StoragesResource toResource(String emcvnxId, List<StorageResource> resources, BaseQueryOptions queryOptions, StoragesResourceLinks links)
	{
	    StoragesResource resource = new StoragesResource();
        // The collection is built against EMCVNXStorageResourceController here, while the
        // string-returning path uses EMCVNXController.
        resource.setStorageResources(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXStorageResourceController.class));
        return resource;
	}
}
