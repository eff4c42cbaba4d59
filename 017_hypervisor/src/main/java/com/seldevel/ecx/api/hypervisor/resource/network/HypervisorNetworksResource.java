/*
 * A network list resource filled from a generic CollectionResource. The constructor takes over its
 * elements, links, page and total. getElements is overridden only to write the list under the JSON
 * key "networks", so serialization needs no separate mix-in.
 */
package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorNetworkDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorNetworksResource extends CollectionResource<HypervisorNetworkResource> {
	// Sets the elements, links, page and total from cRes, in that order, through the base class
	// setters.
	public HypervisorNetworksResource(CollectionResource<HypervisorNetworkResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}

	// Elements appear under the JSON key "networks".
	@Override
	@JsonProperty("networks")
	public List<HypervisorNetworkResource> getElements() {
		// Returns the base class's list unchanged. Only the JSON key differs.
		return super.getElements();
	}
}
