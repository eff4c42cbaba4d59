/*
 * Turns VM groups into HypervisorVmGroupResource objects carrying links and, for catalog views,
 * storage profile names. The two shorter overloads funnel into the four-argument one. A live group
 * is first converted to a DTO and handled with no fromParam, while a DTO is passed through with
 * isVersion false. fromParam and isVersion choose which link set is built and whether the
 * association manager is queried.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorVmGroupResourceAssembler {
	
	@Autowired
	private HypervisorResourceAssociationManager hypervisorAssociations;
	
	/**
	 * For a live group, the DTO is built from the client's hypervisor and server and the id is
	 * taken from the client's hypervisor. Because fromParam is null, only base links are built.
	 */
	public HypervisorVmGroupResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder, HypervisorVirtualMachineGroup vmGroup) {
        HypervisorVirtualMachineGroupDTO catalogVMGroup = HypervisorVirtualMachineGroupDTO.from(vmGroup, client.getHypervisor(), client.getServer(), pathBuilder);
        return toResource(client.getHypervisor().getId(), catalogVMGroup, null);
	}
	
	public HypervisorVmGroupResource toResource(String hypervisorId, HypervisorVirtualMachineGroupDTO catalogVMGroup, String fromParam) {
		return toResource(hypervisorId, catalogVMGroup, fromParam, false);
	}
	
	public HypervisorVmGroupResource toResource(String hypervisorId, HypervisorVirtualMachineGroupDTO vmgroup, String fromParam, boolean isVersion) {
		
		String id = vmgroup.getPrimaryKey();
		
		HypervisorVmGroupResource resource = new HypervisorVmGroupResource();
		resource.setGroup(vmgroup);
		
		// set the storage profile list for the group
		List<Long> storageProfileIds = Collections.emptyList();
		// Storage profiles are looked up only for catalog, non-version requests. In the other two
		// cases storageProfiles stays null and the id list stays empty.
		if(fromParam != null && !isVersion) {
			storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(vmgroup.getMetadataPath());
			List<String> storageProfileNames = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
			resource.setStorageProfiles(storageProfileNames);
		}
		
		HypervisorVmGroupResourceLinks links = new HypervisorVmGroupResourceLinks();
		// There are three cases. No fromParam gives base links. fromParam with isVersion gives
		// version links keyed by the session id. fromParam alone gives catalog links plus a
		// storage profile link built from the ids looked up above.
		if(fromParam != null) {
			if(isVersion) {
				// getSessionId() must be non-null on this path, since toString is called on it
				// directly.
				links.buildVersionLinks(hypervisorId, id, vmgroup.getSessionId().toString(), fromParam);
			} else {
				links.buildCatalogLinks(hypervisorId, id, fromParam);
				links.buildStorageProfileLink(storageProfileIds);
			}
		} else {
			links.buildLinks(hypervisorId, id);
		}
		resource.setLinks(links);
		
		return resource;
	}

}
