package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds SCSI disk collection resources either from live client objects or from catalog DTOs.
 */
@Component
public class HypervisorSDisksResourceAssembler {

	@Autowired
	private HypervisorSDiskResourceAssembler hypervisorSDiskResourceAssembler;
	
	/**
	 * Live path. Each DTO takes the client's hypervisor and server, and a null fromParam gives
	 * every disk plain links rather than catalog links.
	 */
	public HypervisorSDisksResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder, String hypervisorId, Collection<HypervisorScsiDisk> sdisks, BaseQueryOptions queryOptions) {

		List<HypervisorSDiskResource> sdiskList = new ArrayList<>();
		
		/* For each Hypervisor Scsi Disk create DTO structure based on it */
		for (HypervisorScsiDisk sdisk: sdisks) {
			
			HypervisorScsiDiskDTO cSDisk = HypervisorScsiDiskDTO.from(sdisk, client.getHypervisor(), client.getServer(), null, pathBuilder);
			HypervisorSDiskResource sdRes = hypervisorSDiskResourceAssembler.toResource(hypervisorId, cSDisk, null);		
			
			sdiskList.add(sdRes);
		}
		
		/* Prefix sort properties with the resource name */
		Sorters sorters = queryOptions.getSorters();
		// Sort properties are rewritten in place on the caller's queryOptions. Passing the same
		// options twice prefixes twice, e.g. "name" becomes "sdisk.sdisk.name".
		if (sorters != null) {
			for (Sorter sorter: sorters.getSorters()) {
				sorter.setProperty("sdisk." + sorter.getProperty());
			}
		}
		
		/* Build links */
		HypervisorSDisksResourceLinks sdisksLinks = new HypervisorSDisksResourceLinks();
		// Links are built before the collection is assembled because buildCollectionResource takes
		// them as an input.
		sdisksLinks.buildLinks(hypervisorId);
		
		/* Now wrap the list of resources into XSB Collection Resource along with paging info and links */
		CollectionResource<HypervisorSDiskResource> cRes = ResourceUtility.buildCollectionResource(sdiskList, sdisksLinks, queryOptions, HypervisorController.class);

		return new HypervisorSDisksResource(cRes);
	}
	
	/**
	 * Catalog path. Each disk's links carry the "from" parameter taken from queryOptions, while
	 * the collection's self link carries the non-pagination parameters.
	 */
	public HypervisorSDisksResource toResource(String hypervisorId, Collection<HypervisorScsiDiskDTO> sdisks, BaseQueryOptions queryOptions) {

		List<HypervisorSDiskResource> sdiskList = new ArrayList<>();
		
		/* Build a resource for each Hypervisor Scsi Disk DTO */
		for (HypervisorScsiDiskDTO cSDisk: sdisks) {
			
			HypervisorSDiskResource sdRes = hypervisorSDiskResourceAssembler.toResource(hypervisorId, cSDisk, HypervisorHelper.getFromParam(queryOptions));		
			
			sdiskList.add(sdRes);
		}
		
		/* Prefix sort properties with the resource name */
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter: sorters.getSorters()) {
				sorter.setProperty("sdisk." + sorter.getProperty());
			}
		}
		
		/* Build links */
		HypervisorSDisksResourceLinks sdisksLinks = new HypervisorSDisksResourceLinks();
		// Only non-pagination parameters are appended, so the self link names the collection and
		// not a single page.
		sdisksLinks.buildCatalogLinks(hypervisorId, queryOptions.getNonPaginationParamsStr());
		
		/* Now wrap the list of resources into XSB Collection Resource along with paging info and links */
		CollectionResource<HypervisorSDiskResource> cRes = ResourceUtility.buildCollectionResource(sdiskList, sdisksLinks, queryOptions, HypervisorController.class);

		return new HypervisorSDisksResource(cRes);
	}
}
