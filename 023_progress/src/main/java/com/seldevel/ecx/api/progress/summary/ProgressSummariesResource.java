/*
 * Paged JSON envelope for resource summaries, built from a CollectionResource that ResourceUtility
 * assembles inside SummariesResourceAssembler.
 */
package com.seldevel.ecx.api.progress.summary;

import com.seldevel.ecx.api.progress.resource.DTOProviderBaseIgnoreMixin;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import java.util.List;

/**
 * Collection of {@link ResourceSummaryResource}s, with the elements
 * serialized under the JSON property "summaries".
 */

@ECDefaultVisibility
@ECMixIn(classes = { ResourceSummaryDTO.class, DTOProviderBaseIgnoreMixin.class })
public class ProgressSummariesResource extends CollectionResource<ResourceSummaryResource> {

	 // The constructor is package-private, so only code in this package, in practice the
	 // assembler, creates it. It carries over elements, links, page and total from an already
	 // built collection through the inherited setters.
	 ProgressSummariesResource(CollectionResource<ResourceSummaryResource> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}

	@Override
	@JsonProperty("summaries")
	public List<ResourceSummaryResource> getElements() {
		return super.getElements();
	}
      
}
