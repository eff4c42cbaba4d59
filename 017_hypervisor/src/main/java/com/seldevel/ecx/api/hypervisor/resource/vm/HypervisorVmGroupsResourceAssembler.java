/*
 * Assembles the VM group list response in two modes: from live groups read through a hypervisor
 * client, or from catalog DTOs with an optional storage profile filter. Both modes delegate each
 * element to the single-group assembler and rewrite sort properties with a "group." prefix. They
 * then build a self link and hand the list, links and query options to ResourceUtility, which
 * returns the collection that is wrapped as HypervisorVmGroupsResource.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorVmGroupsResourceAssembler {

	@Autowired
	private HypervisorVmGroupResourceAssembler hypervisorVmGroupResourceAssembler;

	/**
	 * Live mode: each group becomes a DTO and is assembled with no fromParam, so elements get base
	 * links and no storage profile names.
	 */
	public HypervisorVmGroupsResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder, String hypervisorId, Collection<HypervisorVirtualMachineGroup> vmGroups, BaseQueryOptions queryOptions) {
	    List<HypervisorVmGroupResource> resources = new ArrayList<>();
	    for(HypervisorVirtualMachineGroup vmGroup : vmGroups) {
	    	HypervisorVirtualMachineGroupDTO catalogVMGroup = HypervisorVirtualMachineGroupDTO.from(vmGroup, client.getHypervisor(), client.getServer(), pathBuilder);

	    	HypervisorVmGroupResource resource = hypervisorVmGroupResourceAssembler.toResource(hypervisorId, catalogVMGroup, null);
	    	resources.add(resource);
	    }
	    
		// Sort properties are rewritten in place on the passed queryOptions, so a sorter on name
		// becomes group.name.
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
		    for (Sorter sorter : sorters.getSorters()) {
		        sorter.setProperty("group." + sorter.getProperty());
		    }
		}
		
		HypervisorVmGroupsResourceLinks links = new HypervisorVmGroupsResourceLinks();
		links.buildLinks(hypervisorId);
		
	    // The whole assembled list is handed over here, and the collection's page and total come
	    // back from ResourceUtility.
	    CollectionResource<HypervisorVmGroupResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
	    return new HypervisorVmGroupsResource(cRes);
	}
	
	public void getVmSummarysList(Map<String,Object> requestParams,Sorters sorters,Filters filters){
	}

	/**
	 * Catalog mode: fromParam comes from the query options, so each element gets catalog links and
	 * storage profile names.
	 */
	public HypervisorVmGroupsResource toResource(String hypervisorId, List<HypervisorVirtualMachineGroupDTO> vmGroups, BaseQueryOptions queryOptions) {
		List<HypervisorVmGroupResource> resources = new ArrayList<>();
		
		// check to see if we are asking to apply a filter
		String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");
		
		for(HypervisorVirtualMachineGroupDTO vmGroup : vmGroups) {
			HypervisorVmGroupResource resource = hypervisorVmGroupResourceAssembler.toResource(hypervisorId, vmGroup, HypervisorHelper.getFromParam(queryOptions));
			
			// A group is dropped when the filter is set and its name list is null or lacks an
			// exact match. With filter gold, a group with [gold, silver] is kept and a group with
			// [silver] is skipped.
			if (storageProfileName != null && 
					(resource.getStorageProfiles() == null || !resource.getStorageProfiles().contains(storageProfileName))) {
				// If storage profile is part of the filter, then only return those resources that match the filter. 
				continue;
			}
			
			resources.add(resource);
		}
	    
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
		    for (Sorter sorter : sorters.getSorters()) {
		        sorter.setProperty("group." + sorter.getProperty());
		    }
		}
		
		HypervisorVmGroupsResourceLinks links = new HypervisorVmGroupsResourceLinks();
		// The self link ends with the options' non-pagination parameter string, added as a path
		// segment.
		links.buildCatalogLinks(hypervisorId, queryOptions.getNonPaginationParamsStr());
		
	    CollectionResource<HypervisorVmGroupResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);
	    return new HypervisorVmGroupsResource(cRes);
	}

}
