/*
 * Turns virtual disks into linked resources. A raw disk is first converted to a DTO using the
 * client's hypervisor and server. The DTO overload then attaches it and picks one of three link
 * sets: plain, catalog or version.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorVDiskResourceAssembler {
	
	public HypervisorVDiskResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder, HypervisorVirtualDisk vdisk) {
		
		HypervisorVirtualDiskDTO cVDisk = HypervisorVirtualDiskDTO.from(vdisk, client.getHypervisor(), client.getServer(), pathBuilder);
		// Null vmId and null fromParam steer the DTO overload to the plain buildLinks path, with
		// the VM id taken from the DTO.
		return toResource(client.getHypervisor().getId(), null, cVDisk, null, false);
	}
	
	public HypervisorVDiskResource toResource(String hypervisorId, String vmId, HypervisorVirtualDiskDTO vdisk, String fromParam, boolean isVersion) {
		
		// A null vmId falls back to the DTO's own VM id, which may itself be null.
		if (vmId == null)
			vmId = vdisk.getVmId();
		
		HypervisorVDiskResource vdRes = new HypervisorVDiskResource();
		
		vdRes.setVdisk(vdisk);
		
		HypervisorVDiskResourceLinks vdiskLinks = new HypervisorVDiskResourceLinks();
		if (fromParam != null) {
			
			// For a version, the session id must be non-null; with id "d1" and session 7 the self
			// link ends in version/vdisk.d1.7.
			if (isVersion)
				vdiskLinks.buildVersionLinks(hypervisorId, vdisk.getPrimaryKey(), vdisk.getSessionId().toString(), fromParam);
			else
				vdiskLinks.buildCatalogLinks(hypervisorId, vmId, vdisk.getVolumeId(), vdisk.getPrimaryKey(), fromParam);
		}
		else
			vdiskLinks.buildLinks(hypervisorId, vmId, vdisk.getPrimaryKey());
		
		vdRes.setLinks(vdiskLinks);
		
		return vdRes;
	}
}
