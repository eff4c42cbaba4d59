/*
 * Wraps one ResourceSummaryDTO in a ResourceSummaryResource and attaches its links.
 * SummariesResourceAssembler calls toResource for each row it fetches.
 */
package com.seldevel.ecx.api.progress.summary;

import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import org.springframework.stereotype.Component;

/**
 * Mapping between {@link ResourceSummaryDTO} and {@link ResourceSummaryResource}.
 */
@Component
public class SummaryResourceAssembler {

	public ResourceSummaryResource toResource(ResourceSummaryDTO vmSummary) {
		ResourceSummaryResource vmSummaryResource = new ResourceSummaryResource();

		vmSummaryResource.setResourceSummary(vmSummary);

		SummaryResourceLinks links = new SummaryResourceLinks();
		// vmSummary must be non-null, since its primary key is read here.
		links.buildLinks(vmSummary.getPrimaryKey());
		vmSummaryResource.setLinks(links);

		return vmSummaryResource;
	}


}
