package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * Resource object to wrap a list of Hypervisor Scsi Disks into XSB Resource
 * format
 *
 */
@ECDefaultVisibility
@ECMixIn(classes= {HypervisorScsiDiskDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorSDisksResource extends CollectionResource<HypervisorSDiskResource> {
	
	// Copies elements, links, paging and total from the assembled collection so that this class's
	// annotations and mix-ins control serialization.
	public HypervisorSDisksResource(CollectionResource<HypervisorSDiskResource> cRes) {
		
		/* Set Scsi disks, links, page info and total count */
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
	
	// Overridden only to name the JSON array "sdisks" instead of the base collection's default.
	@Override
	@JsonProperty("sdisks")
	public List<HypervisorSDiskResource> getElements() {
		return super.getElements();
	}
}
