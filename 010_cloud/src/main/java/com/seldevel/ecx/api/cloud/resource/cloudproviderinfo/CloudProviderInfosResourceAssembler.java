/*
 * Assembles the cloud-provider list response. Each CloudProviderInfo is filtered, and each
 * survivor becomes a CloudProviderInfoResource through the single-item assembler. The list is then
 * wrapped with self, create and page links. Filtering is done here in memory, so the totals and
 * page links reflect only the entries that passed.
 */
package com.seldevel.ecx.api.cloud.resource.cloudproviderinfo;

import com.seldevel.ecx.api.cloud.controller.CloudController;
import com.seldevel.ecx.api.cloud.domain.CloudProviderInfo;
import com.seldevel.ecx.api.cloud.util.CloudUtil;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class CloudProviderInfosResourceAssembler {
	
	@Autowired
	private CloudProviderInfoResourceAssembler cloudProviderInfoResourceAssembler;
	
    public CloudProviderInfosResource toResource(CloudProviderInfo[] cloudProviderInfos, JsonFilters filters, BaseQueryOptions queryOptions, String from) {
    	CloudProviderInfosResource resource = new CloudProviderInfosResource();
    	List<CloudProviderInfoResource> resources = new ArrayList<CloudProviderInfoResource>();
    	CloudProviderInfosResourceLinks links;
    	
    	// Provider and type filter values and operators are read once, before the loop, and reused
    	// for every entry.
    	List<String> providers = CloudUtil.getFilterValuesFromJsonFilters("provider", filters);
    	String providersOp = CloudUtil.getFilterOpFromJsonFilters("provider", filters);
    	List<String> types = CloudUtil.getFilterValuesFromJsonFilters("type", filters);
    	String typesOp = CloudUtil.getFilterOpFromJsonFilters("type", filters);
        
        for (CloudProviderInfo cloudProviderInfo: cloudProviderInfos) {
        	//skip logically deleted cloud accounts
        	if (cloudProviderInfo.getLogicalDelete() != null && cloudProviderInfo.getLogicalDelete()) {
        		continue;
        	}
        	
        	// The entry is dropped if CloudUtil.isFiltered reports true for either its provider or
        	// its type.
        	if (CloudUtil.isFiltered(providers, providersOp, cloudProviderInfo.getProvider())
            		|| CloudUtil.isFiltered(types, typesOp, cloudProviderInfo.getType()) ) {
        		continue;
        	}
        	
        	// archiveEnabled takes precedence: when it is present, any offloadEnabled parameter is
        	// ignored. The entry is kept only if its flag equals the requested value.
        	if (CloudUtil.hasParam(queryOptions, "archiveEnabled")) {
        		if (cloudProviderInfo.isArchiveEnabled() != CloudUtil.isEnabled(queryOptions, "archiveEnabled")) {
        			continue;
        		}
        	} else if (CloudUtil.hasParam(queryOptions, "offloadEnabled")) {
        		if (cloudProviderInfo.isOffloadEnabled() != CloudUtil.isEnabled(queryOptions, "offloadEnabled")) {
        			continue;
        		}
        	}
        	
        	// The two-argument overload is used, so list entries never get a capacity lookup.
        	resources.add(cloudProviderInfoResourceAssembler.toResource(cloudProviderInfo, from));
        }
        
        //build links
        links = new CloudProviderInfosResourceLinks();
        links.buildLinks();
        // The total passed here is the count after filtering, not the number of infos received.
        ResourceUtility.addPageLinksWithTotal(links, CloudController.class, resources.size(), queryOptions);
        
        resource.setCloudProviders(ResourceUtility.buildCollectionResource(resources, links, queryOptions, CloudController.class));
     
        return resource;
    }

}
