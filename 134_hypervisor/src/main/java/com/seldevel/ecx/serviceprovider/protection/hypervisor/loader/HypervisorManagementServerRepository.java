/*
 * Reads the catalog's hypervisor management servers once, during construction, into a map keyed by
 * server id, then resolves ids to display names from that snapshot. Catalog changes made after
 * construction are not seen.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HypervisorManagementServerRepository {
	private final HypervisorCatalogProviderContext hypervisorCatalogProvider;
	private final Map<String, HypervisorManagementServerDTO> managementServers;

	public HypervisorManagementServerRepository(HypervisorCatalogProviderContext hypervisorCatalogProvider) {
		this.hypervisorCatalogProvider = hypervisorCatalogProvider;
		this.managementServers = loadManagementServers();
	}
	
	private Map<String, HypervisorManagementServerDTO> loadManagementServers() {
		final Map<String, HypervisorManagementServerDTO> managementServers = new HashMap<>();
		final List<HypervisorManagementServerDTO> list = hypervisorCatalogProvider.getHypervisorManagementServers();
		// If two DTOs share an id, the one later in the list replaces the earlier.
		list.stream().forEach(dto -> {
			final HypervisorManagementServerDTO dto1 = 
					managementServers.put(dto.getHypervisorManagementServerID(), dto);
		});
		
		return managementServers;
	}
	
	/**
	 * For an unknown id, or a server with no name, returns the id itself, so callers get a label
	 * rather than null for any non-null id.
	 */
	public String getNameById(final String id) {
		final HypervisorManagementServerDTO server = managementServers.get(id);
		if (server != null && server.getName() != null) {
			return server.getName();
		}
		
		return id;
	}
}
