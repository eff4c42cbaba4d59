/*
 * Turns a SCSI disk into a HypervisorSDiskResource. The first toResource converts a live
 * HypervisorScsiDisk into a DTO, passing null as its fourth argument, and delegates with no from
 * parameter. The second uses the DTO's primary key as the link id. It chooses catalog links when
 * fromParam is non-null and live links otherwise. No storage lookup is involved.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorSDiskResourceAssembler {
	public HypervisorSDiskResource toResource(HypervisorClient client, HypervisorPathBuilder builder, HypervisorScsiDisk sdisk){
		HypervisorScsiDiskDTO catalogSDisk = HypervisorScsiDiskDTO.from(sdisk, client.getHypervisor(), client.getServer(), null, builder);
		return toResource(client.getHypervisor().getId(), catalogSDisk, null);
	}
	
	public HypervisorSDiskResource toResource(String hypervisorId, HypervisorScsiDiskDTO sdisk, String fromParam){
		// The primary key is the id segment in both link shapes, so the DTO must supply it before
		// links are built.
		String id = sdisk.getPrimaryKey();
		HypervisorSDiskResource resource = new HypervisorSDiskResource();
		resource.setSdisk(sdisk);
		HypervisorSDiskResourceLinks links = new HypervisorSDiskResourceLinks();
		
		if(fromParam != null){
			links.buildCatalogLinks(hypervisorId, id, fromParam);
		}
		else{
			links.buildLinks(hypervisorId, id);
		}
		
		resource.setLinks(links);
		return resource;
	}


}
