/*
 * Turns one ResourceSummaryDTO into a HypervisorResourceSummaryResource with self and up links
 * keyed by the DTO's primary key; the collection assembler calls it once per queried record.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import org.springframework.stereotype.Component;

@Component
public class HypervisorVmSummaryResourceAssembler {

	public HypervisorResourceSummaryResource toResource(ResourceSummaryDTO vmSummary) {
		HypervisorResourceSummaryResource vmSummaryResource = new HypervisorResourceSummaryResource();
		vmSummaryResource.setResourceSummary(vmSummary);
		HypervisorVmSummaryResourceLinks links = new HypervisorVmSummaryResourceLinks();
		// A null DTO gets past setResourceSummary but throws NullPointerException here.
		links.buildLinks(vmSummary.getPrimaryKey());
		vmSummaryResource.setLinks(links);
		return vmSummaryResource;
	}
}
