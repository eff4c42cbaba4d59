/*
 * Assembles a paged collection of attachment resources. Both toResource overloads map each
 * attachment through HypervisorAttachmentResourceAssembler and prefix the query's sort properties
 * with "attachment.". They then build collection links and pass everything to
 * ResourceUtility.buildCollectionResource before wrapping the result in
 * HypervisorAttachmentsResource. The first overload works from live VM attachments with live
 * links; the second works from catalog DTOs with the query's from parameter.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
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
public class HypervisorAttachmentsResourceAssembler {
	@Autowired
	private HypervisorAttachmentResourceAssembler hypervisorAttachmentResourceAssembler;

	public HypervisorAttachmentsResource toResource(String sessionId,
			HypervisorClient client, HypervisorPathBuilder builder,
			String hypervisorId, String vmId,
			Collection<HypervisorVirtualMachine.Attachment> attachments, BaseQueryOptions queryOptions) {
		List<HypervisorAttachmentResource> resources = new ArrayList<>();

		// An empty attachments collection yields an empty element list, but the collection
		// resource and its self link are still built.
		for (HypervisorVirtualMachine.Attachment attachment : attachments) {
			HypervisorAttachmentDTO catalogDisk = HypervisorAttachmentDTO.from(attachment,
					client.getHypervisor(), client.getServer(), builder);
			HypervisorAttachmentResource resource = hypervisorAttachmentResourceAssembler
					.toResource(sessionId, hypervisorId, null, catalogDisk, null, false);
			resources.add(resource);
		}

		Sorters sorters = queryOptions.getSorters();
		if(sorters != null){
			for(Sorter sorter: sorters.getSorters()){
				// Sort properties are renamed to a path through each element's attachment field;
				// for example, "name" becomes "attachment.name". The Sorter objects belong to
				// queryOptions, so they are changed in place and reach buildCollectionResource
				// renamed. Passing the same options again would add the prefix twice.
				sorter.setProperty("attachment." + sorter.getProperty());
			}
		}
		
		HypervisorAttachmentsResourceLinks links = new HypervisorAttachmentsResourceLinks();
		links.buildLinks(hypervisorId, vmId);

		CollectionResource<HypervisorAttachmentResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);
		return new HypervisorAttachmentsResource(cRes);
	}

	public HypervisorAttachmentsResource toResource(String sessionId, String hypervisorId,
			String vmId,
			Collection<HypervisorAttachmentDTO> attachments,
			BaseQueryOptions queryOptions) {
		List<HypervisorAttachmentResource> resources = new ArrayList<>();

		for (HypervisorAttachmentDTO attachment : attachments) {
			HypervisorAttachmentResource resource = hypervisorAttachmentResourceAssembler
					.toResource(sessionId, hypervisorId, vmId, attachment, HypervisorHelper.getFromParam(queryOptions), false);
			resources.add(resource);
		}

		Sorters sorters = queryOptions.getSorters();
		if(sorters != null){
			for(Sorter sorter: sorters.getSorters()){
				sorter.setProperty("attachment." + sorter.getProperty());
			}
		}
		
		HypervisorAttachmentsResourceLinks links = new HypervisorAttachmentsResourceLinks();
		// The collection self link uses the query's non-pagination parameter string, not the from
		// parameter used for the items.
		links.buildCatalogLinks(hypervisorId, vmId, queryOptions.getNonPaginationParamsStr());

		CollectionResource<HypervisorAttachmentResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);
		return new HypervisorAttachmentsResource(cRes);
	}

}
