/*
 * Wraps a built collection of VM configuration info resources so that the elements serialize under
 * the key "vmconfiginfos". Its package-private constructor is fed by the collection assembler.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualMachineConfigInfoDTO.class,
		DTOProviderBaseIgnoreMixin.class })
public class HypervisorVmConfigInfosResource extends
		CollectionResource<HypervisorVmConfigInfoResource> {
	// Copies the elements, links, page and total from the generic collection that ResourceUtility
	// produced.
	HypervisorVmConfigInfosResource(CollectionResource<HypervisorVmConfigInfoResource> cRes) {
		this.setElements(cRes.getElements());
		this.setLinks(cRes.getLinks());
		this.setPage(cRes.getPage());
		this.setTotal(cRes.getTotal());
	}

	@Override
	@JsonProperty("vmconfiginfos")
	public List<HypervisorVmConfigInfoResource> getElements() {
		return super.getElements();
	}
}
