package com.seldevel.ecx.api.storage.resource.management.partner;

import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPartner;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;

import java.util.List;

/**
 * Will be used to assemble a StorageManagementPartnerResource
 *
 */
public class StorageManagementPartnerResourceAssembler {
	
	
	/**
	 * 
	 * @param serverId
	 * @param servers
	 * @param partner
	 * @return the partner resource, or null if no known server matches the partner
	 */
	public StorageManagementPartnerResource toResource(String serverId, List<CommonStorageManagementServer> servers, CommonStorageManagementPartner partner) {
		
		// The converted partner's id and address must be non-null, or the matching below throws.
		StorageManagementPartner smp = ObjectMappingUtil.convert(partner.getManagementPartnerObject(), StorageManagementPartner.class);
		CommonStorageManagementServer partnerServer = null;
		// find the server that matches the partner by system id or by host address
		for (CommonStorageManagementServer server : servers) {
			// Servers are checked in list order and the first match wins. For one server, the
			// system id is tried before the address, but an address match on an earlier server
			// beats a system id match on a later one.
			if (server.getSystemId() != null && smp.getId().equals(server.getSystemId())) {
				partnerServer = server;
				break;
			}
			if (smp.getAddress().equals(server.getHostAddress())) {
				partnerServer = server;
				break;
			}
		}
		//Don't proceed with partner response whose representative is not with ECX.
		if(partnerServer == null) {
			// Callers must handle null. The partners collection assembler drops these entries.
			return null;
		}
		StorageManagementPartnerResource resource = new StorageManagementPartnerResource(smp, partnerServer);
		StorageManagementPartnerResourceLinks links = new StorageManagementPartnerResourceLinks();
		String partnerStorageId = null;
		String partnerSiteId = null;
		if (partnerServer != null) {
			partnerStorageId = partnerServer.getStorageId();
			partnerSiteId = partnerServer.getSiteId();
		}
		// Self and up use the partner's own storage id, not the matched server's storage id.
		links.buildLinks(partner.getStorageId(), serverId, partner.getId(), partnerSiteId, partnerStorageId);
		resource.setLinks(links);
		
		return resource;
	}
}
