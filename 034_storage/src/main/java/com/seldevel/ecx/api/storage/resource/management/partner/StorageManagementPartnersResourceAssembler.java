package com.seldevel.ecx.api.storage.resource.management.partner;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A class to assemble the {@link StorageManagementPartnersResource} 
 *
 */
public class StorageManagementPartnersResourceAssembler {
	
	/**
	 * Injected field, null unless Spring creates this object and a
	 * StorageManagementPartnerResourceAssembler bean exists.
	 */
	@Autowired
	private StorageManagementPartnerResourceAssembler storageManagementPartnerResourceAssembler;

	/**
	 *  
	 * @param storageId The ECX managed storage Id
	 * @param serverId - if the resource is for a server, the server Id
	 * @param servers the known servers used to resolve each partner
	 * @param partners
	 * @param queryOptions
	 * @return
	 */
	public StorageManagementPartnersResource toResource(String storageId, String serverId, List<CommonStorageManagementServer> servers, 
			List<CommonStorageManagementPartner> partners, BaseQueryOptions queryOptions) {
		StorageManagementPartnersResource resource = new StorageManagementPartnersResource();
		
		// Prepare collection of StorageManagementPartnerResource
		List<StorageManagementPartnerResource> resources = new ArrayList<>();

		// A null partner list gives an empty collection, and the links are still built.
		if (partners != null) {
			for (CommonStorageManagementPartner partner : partners) {
				StorageManagementPartnerResource res = storageManagementPartnerResourceAssembler.toResource(serverId, servers, partner);
				// Partners with no matching known server come back null and are left out.
				if(res != null)
					resources.add(res);
			}
		}
		
		StorageManagementPartnersResourceLinks links = new StorageManagementPartnersResourceLinks();
		links.buildLinks(storageId, serverId);
		
		// The total counts only resolved partners. For example, 5 partners with 2 unmatched give a
		// total of 3.
		ResourceUtility.addPageLinksWithTotal(links, StorageController.class, resources.size(), queryOptions);
		
		resource.setStoragePartners(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, StorageController.class));
		return resource;
	}
}
