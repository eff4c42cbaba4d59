package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * Resource object to wrap a list of Hypervisor Virtual Disks into XSB Resource
 * format
 *
 */
@ECDefaultVisibility
@ECMixIn(classes= {HypervisorVirtualDiskDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorVDisksResource extends CollectionResource<HypervisorVDiskResource> {
	
	// Copies elements, links, paging and total from the assembled collection so that this class's
	// annotations and mix-ins control serialization.
	public HypervisorVDisksResource(CollectionResource<HypervisorVDiskResource> cRes) {
		
		/* Set virtual disks, links, page info and total count */
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
	
	// Overridden only to name the JSON array "vdisks" instead of the base collection's default.
	@Override
	@JsonProperty("vdisks")
	public List<HypervisorVDiskResource> getElements() {
		return super.getElements();
	}
}
