/*
 * Wraps an already built NIC collection by copying its elements, links, page and total, and
 * exposes the element list as the JSON property vnics; the mix-in annotation pairs the NIC catalog
 * DTO with an ignore mix-in for serialization.
 */
package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualNicDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorVNicsResource extends CollectionResource<HypervisorVNicResource> {
	public HypervisorVNicsResource(CollectionResource<HypervisorVNicResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}

	// Overridden only to attach the vnics property name.
	@Override
	@JsonProperty("vnics")
	public List<HypervisorVNicResource> getElements() {
		return super.getElements();
	}
}
