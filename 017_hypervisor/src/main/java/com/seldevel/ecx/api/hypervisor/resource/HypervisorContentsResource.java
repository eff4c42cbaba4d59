/*
 * Wraps an already built collection of content resources, copying its elements, links, page and
 * total, and serializes the element list under the JSON name "contents".
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes={HypervisorObjectDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorContentsResource extends CollectionResource<HypervisorContentResource> {

	HypervisorContentsResource(CollectionResource<HypervisorContentResource> cRes, int total) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
		// A positive caller total replaces the total taken from cRes; zero or a negative value
		// keeps the copied one.
		if (total > 0) {
			this.setTotal(total);
		}
	}
	
	@Override
	@JsonProperty("contents")
	public List<HypervisorContentResource> getElements() {
		return super.getElements();
	}

}
