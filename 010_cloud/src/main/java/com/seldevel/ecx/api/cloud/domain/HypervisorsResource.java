/*
 * Wraps a paged collection of hypervisor resources so that the elements serialize under the JSON
 * key hypervisors. The package-private constructor copies elements, links, page and total from an
 * existing collection.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorResource;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class HypervisorsResource extends CollectionResource<HypervisorResource> {

	HypervisorsResource(CollectionResource<HypervisorResource> cRes) {

		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}

	@JsonProperty("hypervisors")
	@Override
	public List<HypervisorResource> getElements() {
		return super.getElements();
	}

	public HypervisorsResource() {

	}
}
