/*
 * Adapts a generic CollectionResource of summary resources so that its element list is serialized
 * under the name "resourcesummarys". getVmSummarysList builds the generic collection and hands it
 * to this constructor.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { ResourceSummaryDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorResourceSummarysResource extends CollectionResource<HypervisorResourceSummaryResource> {

	// Package-private, so only code in this package can build one. It takes the elements, links,
	// page and total from the given collection, which must not be null.
	HypervisorResourceSummarysResource(CollectionResource<HypervisorResourceSummaryResource> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}

	/*
	 * Serializes the collection elements under the "resourcesummarys" property.
	 */
	@Override
	@JsonProperty("resourcesummarys")
	public List<HypervisorResourceSummaryResource> getElements() {
		return super.getElements();
	}
	
}
