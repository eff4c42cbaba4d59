/*
 * Page of cluster resources whose element list is serialised under the JSON name clusters instead
 * of the inherited name.
 */
package com.seldevel.ecx.api.hypervisor.resource.cluster;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorClusterDTO.class,
		DTOProviderBaseIgnoreMixin.class })
public class HypervisorClustersResource extends
		CollectionResource<HypervisorClusterResource> {

	// Copies elements, links, page and total from the generic collection built by ResourceUtility.
	// The constructor is package-private, so only classes in this package create it.
	HypervisorClustersResource(CollectionResource<HypervisorClusterResource> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}

	/*
	 * Property name mapping
	 */
	@Override
	@JsonProperty(value = "clusters")
	public List<HypervisorClusterResource> getElements() {
		return super.getElements();
	}
}
