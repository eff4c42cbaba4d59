/*
 * Collection response for VM groups. It takes elements, links, page and total from a generic
 * CollectionResource and serializes the element list under the key "vmgroups". The mixins match
 * those on the single-group resource.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualMachineGroupDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorVmGroupsResource extends CollectionResource<HypervisorVmGroupResource> {
	
	// Wraps an already built collection, so the renamed getter below applies to its elements.
	public HypervisorVmGroupsResource(CollectionResource<HypervisorVmGroupResource> cRes) {
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
	
	// Overridden only to attach the "vmgroups" JSON property name to the element list.
	@JsonProperty("vmgroups")
	@Override
	public List<HypervisorVmGroupResource> getElements() {
		return super.getElements();
	}
	
}
