/*
 * Rewraps a generic collection of VM resources so that, when serialized to JSON, its element list
 * appears under the key "vms". The constructor copies the elements, links, page and total from an
 * existing collection.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 *
 *         This class represents a wrapper for collection resource of
 *         Hypervisor VM resources.
 *
 */
@ECDefaultVisibility
@ECMixIn(classes = {HypervisorVirtualMachineDTO.class, DTOProviderBaseIgnoreMixin.class,
					HypervisorVirtualMachineConfigInfoDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorVmsResource extends CollectionResource<HypervisorVmResource> {

	// Copying all four properties keeps the paging data and links from the source, so only the
	// JSON key of the element list changes.
	public HypervisorVmsResource(CollectionResource<HypervisorVmResource> p) {
		setElements(p.getElements());
		setLinks(p.getLinks());
		setPage(p.getPage());
		setTotal(p.getTotal());
	}

	// The override returns the superclass list unchanged and exists only to carry this annotation.
	@JsonProperty(value="vms")
	@Override
	public List<HypervisorVmResource> getElements() {
		return super.getElements();
	}

}
