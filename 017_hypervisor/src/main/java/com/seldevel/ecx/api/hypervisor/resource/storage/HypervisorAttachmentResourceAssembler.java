/*
 * Turns an attachment into a HypervisorAttachmentResource and chooses which link set it carries.
 * The first toResource converts a live VM attachment into a DTO and delegates with no VM id, no
 * from parameter and isVersion false. The second picks version, catalog or live links from
 * fromParam and isVersion, looking up the storage id in cloudStorageMap only for version and live
 * links.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.domain.CloudStorageMap;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorAttachmentResourceAssembler {
	@Autowired
	private CloudStorageMap cloudStorageMap;
	
	public HypervisorAttachmentResource toResource(String sessionId, HypervisorClient client, HypervisorPathBuilder builder, HypervisorVirtualMachine.Attachment attachment){
		HypervisorAttachmentDTO catalogAttachement = HypervisorAttachmentDTO.from(attachment, client.getHypervisor(), client.getServer(), builder);
		return toResource(sessionId, client.getHypervisor().getId(), null, catalogAttachement, null, false);
	}
	
	public HypervisorAttachmentResource toResource(String sessionId, String hypervisorId, String vmId, HypervisorAttachmentDTO attachment, String fromParam, boolean isVersion){
		// A null vmId falls back to the VM id held in the DTO; the first overload always takes
		// this path.
		if(vmId == null){
			vmId = attachment.getVmId();
		}
		HypervisorAttachmentResource resource = new HypervisorAttachmentResource();
		resource.setAttachment(attachment);
		HypervisorAttachmentResourceLinks links = new HypervisorAttachmentResourceLinks();
		
		if(fromParam != null){
			if(isVersion) {
				// Version links need the storage id mapped for this session and hypervisor, plus
				// the DTO's session id, which must be non-null because toString is called on it.
				String storageId = cloudStorageMap.getStorageId(sessionId, hypervisorId);
				links.buildVersionLinks(hypervisorId, vmId, attachment.getPrimaryKey(), attachment.getSessionId().toString(), storageId, attachment.getStorageVolumeId(), fromParam);			
			}
			else {
				// Catalog links use the DTO's volume id rather than the storage volume id, and no
				// storage lookup is made.
				links.buildCatalogLinks(hypervisorId, vmId, attachment.getVolumeId(), attachment.getPrimaryKey(), fromParam);
			}
		}
		else{
			// Live links: if the map yields no storage id, buildLinks leaves out the storage
			// volume link.
			String storageId = cloudStorageMap.getStorageId(sessionId, hypervisorId);			
			links.buildLinks(hypervisorId, vmId, attachment.getPrimaryKey(), storageId, attachment.getStorageSubsystemId(), attachment.getStorageVolumeId());
		}
		resource.setLinks(links);
		return resource;
	}


}
