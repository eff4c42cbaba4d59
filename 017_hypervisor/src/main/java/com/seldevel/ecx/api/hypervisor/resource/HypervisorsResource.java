/*
 * Collection of hypervisor resources whose elements serialize under the JSON key "hypervisors";
 * the package-private constructor copies the elements, links, page and total from a generic
 * collection result.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class HypervisorsResource extends CollectionResource<HypervisorResource> {

	HypervisorsResource(CollectionResource<HypervisorResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());  

	}
	@Override
	@JsonProperty("hypervisors")
	public List<HypervisorResource> getElements() {
		return super.getElements();
	}

	public HypervisorsResource() {}
}
