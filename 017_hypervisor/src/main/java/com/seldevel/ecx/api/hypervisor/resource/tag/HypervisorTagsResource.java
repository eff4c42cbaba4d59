/*
 * Wraps an already built tag collection so that its elements serialize under the JSON key "tags".
 * The assembler in this package builds the generic collection and passes it to the package-private
 * constructor.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorTagDTO.class,
		DTOProviderBaseIgnoreMixin.class })
public class HypervisorTagsResource extends
		CollectionResource<HypervisorTagResource> {
	// Copies the elements, links, page and total from the collection that ResourceUtility built.
	HypervisorTagsResource(CollectionResource<HypervisorTagResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}

	// Overrides the getter only to rename the JSON property to "tags".
	@Override
	@JsonProperty("tags")
	public List<HypervisorTagResource> getElements() {
		return super.getElements();
	}
}
