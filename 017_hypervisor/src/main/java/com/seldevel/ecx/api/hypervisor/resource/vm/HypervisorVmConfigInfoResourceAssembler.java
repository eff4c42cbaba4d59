/*
 * Builds one VM configuration info resource together with its links. The DTO overload does the
 * work. The provider overload first converts provider data to a DTO using the client's hypervisor
 * and server, then delegates with that hypervisor's id.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorVmConfigInfoResourceAssembler {
	public HypervisorVmConfigInfoResource toResource(String hypervisorId, HypervisorVirtualMachineConfigInfoDTO vmconfiginfo, String fromParam) {
		HypervisorVmConfigInfoResource resource = new HypervisorVmConfigInfoResource();
		resource.setVirtualMachineConfigInfo(vmconfiginfo);

		// The DTO's primary key becomes the item id segment of the self link.
		String id = vmconfiginfo.getPrimaryKey();

		// Build the resource links.
		HypervisorVmConfigInfoResourceLinks links = new HypervisorVmConfigInfoResourceLinks();
		// A non-null fromParam selects the catalog links, which append it to each link; null gives
		// the plain links.
		if(fromParam != null) {
			links.buildCatalogLinks(hypervisorId,id, fromParam);
		}
		else {
			links.buildLinks(hypervisorId, id);
		}
		resource.setLinks(links);
		
		return resource;
	}
	
	public HypervisorVmConfigInfoResource toResource(HypervisorClient client, HypervisorPathBuilder builder,
			HypervisorVirtualMachineConfigInfo vmconfiginfo) {
		HypervisorVirtualMachineConfigInfoDTO catalogVirtualMachineConfigInfo = HypervisorVirtualMachineConfigInfoDTO.from(vmconfiginfo,
				client.getHypervisor(), client.getServer(), builder);
		
		// Passes a null fromParam, so resources built from provider data get the plain links.
		return toResource(client.getHypervisor().getId(), catalogVirtualMachineConfigInfo, null);
	}
}
