/*
 * Assembles paged collections of VM configuration info resources. The provider overload converts
 * each item to a DTO and builds it with plain links. It keeps an item only when the caller has
 * READ on that item's RBAC path. The DTO overload builds every item with the fromParam taken from
 * the query options. Both overloads then prefix sort properties with "vmconfiginfo.", build
 * collection links and pass everything to ResourceUtility.buildCollectionResource.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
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

@Component
public class HypervisorVmConfigInfosResourceAssembler {
	@Autowired
	private Authorize authorize;

	@Autowired
	private HypervisorVmConfigInfoResourceAssembler hypervisorVirtualMachineConfigInfoResourceAssembler;
	
	public HypervisorVmConfigInfosResource toResource(HypervisorClient client, String hypervisorId,
			HypervisorPathBuilder pathBuilder,
			Collection<HypervisorVirtualMachineConfigInfo> vmconfiginfos, BaseQueryOptions queryOptions) {
		List<HypervisorVmConfigInfoResource> resources = new ArrayList<>();
		for (HypervisorVirtualMachineConfigInfo vmconfiginfo : vmconfiginfos) {
			HypervisorVirtualMachineConfigInfoDTO catalogVirtualMachineConfigInfo = HypervisorVirtualMachineConfigInfoDTO.from(vmconfiginfo,
					client.getHypervisor(), client.getServer(), pathBuilder);
			// Built before the permission check, with a null fromParam, so these elements get the
			// plain links.
			HypervisorVmConfigInfoResource resource = hypervisorVirtualMachineConfigInfoResourceAssembler.toResource(hypervisorId, catalogVirtualMachineConfigInfo, null);
			
			// Items that fail READ on the DTO's RBAC path are dropped, so the list can be shorter
			// than the input.
			if (authorize.hasPermission(catalogVirtualMachineConfigInfo.getRbacPath(),
					Permission.READ)) {
				resources.add(resource);
			}
		}

		// The prefix matches the vmconfiginfo field of HypervisorVmConfigInfoResource. It is
		// written into the caller's options before they reach buildCollectionResource; for
		// example, "name" becomes "vmconfiginfo.name".
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("vmconfiginfo." + sorter.getProperty());
			}
		}

		// Construct collection resource.
		HypervisorVmConfigInfosResourceLinks links = new HypervisorVmConfigInfosResourceLinks();
		links.buildLinks(hypervisorId);

		CollectionResource<HypervisorVmConfigInfoResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);

		return new HypervisorVmConfigInfosResource(cRes);
	}
	public HypervisorVmConfigInfosResource toResource(String hypervisorId, Collection<HypervisorVirtualMachineConfigInfoDTO> vmconfiginfos, BaseQueryOptions queryOptions) {
		List<HypervisorVmConfigInfoResource> resources = new ArrayList<>();
		for (HypervisorVirtualMachineConfigInfoDTO vmconfiginfo : vmconfiginfos) {
			
			// No permission filter applies on this path, so every DTO is kept, and fromParam is
			// looked up again for each element.
			HypervisorVmConfigInfoResource resource = hypervisorVirtualMachineConfigInfoResourceAssembler.toResource(hypervisorId, vmconfiginfo, HypervisorHelper.getFromParam(queryOptions));
			resources.add(resource);
		}

		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("vmconfiginfo." + sorter.getProperty());
			}
		}

		// Construct collection resource.
		HypervisorVmConfigInfosResourceLinks links = new HypervisorVmConfigInfosResourceLinks();
		// The collection links take the non-pagination query string, which is a different value
		// from the fromParam given to the elements.
		links.buildCatalogLinks(hypervisorId, queryOptions.getNonPaginationParamsStr());

		CollectionResource<HypervisorVmConfigInfoResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);

		return new HypervisorVmConfigInfosResource(cRes);
	}
}
