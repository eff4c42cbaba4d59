/*
 * Collection resource for a list of host resources. It is built by copying elements, links, page
 * and total from a generic collection resource, and it serialises the elements under the JSON key
 * "hosts".
 */
package com.seldevel.ecx.api.hypervisor.resource.host;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes={HypervisorHostDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorHostsResource extends CollectionResource<HypervisorHostResource> {
	// Package-private, so it is built from within this package, as the hosts assembler does.
	HypervisorHostsResource(CollectionResource<HypervisorHostResource> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}

	// Overridden only to rename the elements property to "hosts" in JSON.
	@Override
	@JsonProperty("hosts")
	public List<HypervisorHostResource> getElements() {
		return super.getElements();
	}
}
