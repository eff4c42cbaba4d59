/*
 * Turns a datacenter DTO into a single resource by looking up the storage profile IDs tied to the
 * DTO's metadata path, converting those IDs to names and attaching links. The second overload
 * first converts a live datacenter to a DTO using the client's hypervisor and server. It then
 * delegates with a null fromParam, so live results always get the plain link set.
 */
package com.seldevel.ecx.api.hypervisor.resource.datacenter;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorDatacenterResourceAssembler {
	@Autowired
	private HypervisorResourceAssociationManager hypervisorAssociations;
	
	/**
	 * A non-null fromParam selects the catalog link set; a null hypervisorId is replaced by the
	 * DTO's management server ID.
	 */
	public HypervisorDatacenterResource toResource( String hypervisorId, HypervisorVirtualDatacenterDTO datacenter, String fromParam )
	{
		HypervisorDatacenterResource resource = new HypervisorDatacenterResource();
		resource.setDatacenter( datacenter );
		
		String id = datacenter.getPrimaryKey();
		String metadataPath = datacenter.getMetadataPath();
		
		// Set the storage profiles associated with this datacenter
		List<Long> storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds( metadataPath );
		// The IDs are kept as well as the names, because the catalog branch below also builds a
		// storage profile link from them.
		List<String> storageProfiles = hypervisorAssociations.getStorageProfileNames( storageProfileIds );
		resource.setStorageProfiles( storageProfiles );
		
		// Lets callers with no hypervisor in the request path still build links rooted at the
		// server that owns the datacenter.
		if (hypervisorId == null)
			hypervisorId = datacenter.getHypervisorManagementServerID();
		
        HypervisorDatacenterResourceLinks links = new HypervisorDatacenterResourceLinks();
        // For example, a fromParam of "from=hlo" gives links that end in that segment, plus a
        // storage profile link; without it only the basic links are built.
        if (fromParam != null ) {
        	links.buildCatalogLinks( hypervisorId, id, fromParam );
        	links.buildStorageProfileLink( storageProfileIds );
        } 
        else 
        {
        	links.buildLinks( hypervisorId, id );
        }
        
        resource.setLinks( links );
        
        return resource;
	}
	
	public HypervisorDatacenterResource toResource( HypervisorClient client, HypervisorPathBuilder builder, HypervisorVirtualDatacenter datacenter )
	{
		HypervisorVirtualDatacenterDTO catalogDatacenter = HypervisorVirtualDatacenterDTO.from( datacenter, client.getHypervisor(), client.getServer(), builder );
		return toResource( client.getHypervisor().getId(), catalogDatacenter, null );
	}
}
