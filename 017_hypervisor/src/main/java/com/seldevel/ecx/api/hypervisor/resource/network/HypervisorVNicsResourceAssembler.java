/*
 * Turns a set of virtual NICs into a paged, linked collection response. The injected per-NIC
 * assembler converts each element into a single NIC resource. The caller's sort properties are
 * then prefixed with vnic. and the collection links are built. ResourceUtility combines the list,
 * links and query options, and the result is wrapped as HypervisorVNicsResource. One overload
 * takes live NIC objects and turns them into catalog DTOs through the client's hypervisor and
 * server; the other takes DTOs directly and carries the from parameter into each element.
 */
package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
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
public class HypervisorVNicsResourceAssembler {
	@Autowired
	private HypervisorVNicResourceAssembler hypervisorVNicResourceAssembler;

	/**
	 * Live path: each NIC becomes a DTO built from the client's hypervisor, its server and the
	 * path builder, then a resource with no from parameter and false as the final flag.
	 */
	public HypervisorVNicsResource toResource(HypervisorClient hypervisorClient, String hypervisorId, String vmId,
			Collection<HypervisorVirtualNic> hypervisorVirtualNicList, HypervisorPathBuilder pathBuilder,
			BaseQueryOptions queryOptions) {
		List<HypervisorVNicResource> virtualNicList = new ArrayList<>();

		for (HypervisorVirtualNic vnic : hypervisorVirtualNicList) {
			HypervisorVirtualNicDTO catalogVNic = HypervisorVirtualNicDTO.from(vnic, hypervisorClient.getHypervisor(),
					hypervisorClient.getServer(), pathBuilder);
			HypervisorVNicResource hypervisorVNicResource = hypervisorVNicResourceAssembler.toResource(hypervisorId,
					vmId, catalogVNic, null, false);
			virtualNicList.add(hypervisorVNicResource);
		}

		// The sorters are changed in place inside queryOptions, so prefixed names reach
		// buildCollectionResource; for example, name becomes vnic.name. A null Sorters skips this
		// step.
		Sorters sortParams = queryOptions.getSorters();
		if (sortParams != null) {
			for (Sorter s : sortParams.getSorters()) {
				s.setProperty("vnic." + s.getProperty());
			}
		}

		HypervisorVNicsResourceLinks hypervisorVNicsResourceLinks = new HypervisorVNicsResourceLinks();
		hypervisorVNicsResourceLinks.buildLinks(hypervisorId, vmId);

		CollectionResource<HypervisorVNicResource> cRes = ResourceUtility.buildCollectionResource(virtualNicList,
				hypervisorVNicsResourceLinks, queryOptions, HypervisorController.class);

		HypervisorVNicsResource hypervisorVNicsResource = new HypervisorVNicsResource(cRes);
		return hypervisorVNicsResource;
	}

	/**
	 * Catalog path: elements get a null vmId but take the from parameter from queryOptions, while
	 * the collection self link still uses vmId and the non-pagination query string.
	 */
	public HypervisorVNicsResource toResource(String hypervisorId, String vmId,
			Collection<HypervisorVirtualNicDTO> virtualNicDTOList, BaseQueryOptions queryOptions) {
		List<HypervisorVNicResource> virtualNicList = new ArrayList<>();

		for (HypervisorVirtualNicDTO vnicDTO : virtualNicDTOList) {
			HypervisorVNicResource hypervisorVNicResource = hypervisorVNicResourceAssembler.toResource(hypervisorId,
					null, vnicDTO, HypervisorHelper.getFromParam(queryOptions), false);
			virtualNicList.add(hypervisorVNicResource);
		}

		Sorters sortParams = queryOptions.getSorters();
		if (sortParams != null) {
			for (Sorter s : sortParams.getSorters()) {
				s.setProperty("vnic." + s.getProperty());
			}
		}

		HypervisorVNicsResourceLinks hypervisorVNicsResourceLinks = new HypervisorVNicsResourceLinks();
		hypervisorVNicsResourceLinks.buildCatalogLinks(hypervisorId, vmId, queryOptions.getNonPaginationParamsStr());

		CollectionResource<HypervisorVNicResource> cRes = ResourceUtility.buildCollectionResource(virtualNicList,
				hypervisorVNicsResourceLinks, queryOptions, HypervisorController.class);

		HypervisorVNicsResource hypervisorVNicsResource = new HypervisorVNicsResource(cRes);
		return hypervisorVNicsResource;
	}
}
