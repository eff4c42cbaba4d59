/*
 * Copies an already built collection of profile resources, including elements, links, page and
 * total, and serializes the element list under the JSON name "profiles".
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class HypervisorProfilesResource extends CollectionResource<HypervisorProfileResource> {

	public HypervisorProfilesResource(CollectionResource<HypervisorProfileResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}

	@Override
	@JsonProperty("profiles")
	public List<HypervisorProfileResource> getElements() {
		return super.getElements();
	}
}
