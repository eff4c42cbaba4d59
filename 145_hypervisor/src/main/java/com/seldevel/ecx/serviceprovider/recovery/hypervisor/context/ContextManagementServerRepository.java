/*
 * Holds management servers in memory keyed by URI and converts them to and from
 * ContextManagementServer maps via ContextUtil. The two-argument constructor seeds the store
 * either from a saved map or, when that map is null or empty, from a single context server.
 * Lookups by key or by the remote flag scan the map values and return the first hit in HashMap
 * order, which is unspecified, or null.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.ManagementServer;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.ManagementServerRepository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextManagementServerRepository implements ContextMapRepository<ContextManagementServer, 
		ManagementServer>, ManagementServerRepository {
	
	private Map<String, ManagementServer> managementServers = new HashMap<String, ManagementServer>();
	
	public ContextManagementServerRepository() {}
	
	public ContextManagementServerRepository(ContextManagementServer contextManagementServer, Map<String, ContextManagementServer> map)
    {    	
    	// Example: a null map with a non-null server gives a one-entry store keyed by that
    	// server's URI. A non-empty map wins, and the single server is then ignored.
    	if ((map == null || map.isEmpty()) && contextManagementServer != null)
        {
            addManagementServer(contextManagementServer.toObject());
        }
    	else
    	{
        	// Also taken when the map is null or empty and the server is null, replacing the
        	// default empty map with whatever getObjectMap returns.
        	managementServers = getObjectMap(map);
    	}
    }
    
    public Map<String, ManagementServer> getObjectMap(Map<String, ContextManagementServer> map)
    {
        return ContextUtil.getObjectMap(map);
    }
    
    public Map<String, ContextManagementServer> getContextMap()
    {
        return ContextUtil.getContextMap(managementServers, ContextManagementServer.class);
    }
	
	@Override
	public Collection<ManagementServer> getManagementServers() {
		return managementServers.values();
	}

	@Override
	public ManagementServer getManagementServer(String managementServerUri) {
		return managementServers.get(managementServerUri);
	}

	@Override
	public ManagementServer getManagementServerByKey(String hypervisorManagementServerKey) {
		 // The comparison ignores case, so keys that differ only in letter case find the same
		 // server.
		 for (ManagementServer managementServer: managementServers.values())
	        {
	            // Stored servers without a key are skipped. A null
	            // argument matches nothing.
	            if (managementServer.getHypervisorManagementServerKey() != null
	                    && managementServer.getHypervisorManagementServerKey().equalsIgnoreCase(hypervisorManagementServerKey))
	            {
	                return managementServer;
	            }
	        }
	        return null;
	}
	
	@Override
	public ManagementServer getRemoteManagementServer()
    {
        // Returns the first server flagged remote in iteration order, or null.
        for (ManagementServer managementServer: managementServers.values())
        {
            if (managementServer.isRemote())
            {
                return managementServer;
            }
        }
        return null;
    }

	@Override
	public void addManagementServer(ManagementServer managementServer) {
		// Re-adding a server with the same URI overwrites the stored one.
		managementServers.put(managementServer.getUri(), managementServer);
	}

}
