/*
 * Keeps hypervisor hosts in memory keyed by URI and converts them to and from ContextHypervisor
 * maps through ContextUtil, so the set can be saved in a context and rebuilt later. The map
 * constructor fills the store from a saved context map, and getContextMap turns the current
 * contents back into context form. The lookup methods scan the same map one value at a time.
 * Because HashMap order is unspecified, which host is returned is not fixed when several hosts
 * match.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.EsxHostRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Hypervisor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextHypervisorRepository implements ContextMapRepository<ContextHypervisor, Hypervisor>, EsxHostRepository {
	
	/**
	 * Keyed by each host's URI; the map constructor replaces this empty map with the converted
	 * one.
	 */
	private Map<String, Hypervisor> esxHosts = new HashMap<String, Hypervisor>();
	
	public ContextHypervisorRepository() {}
	
	public ContextHypervisorRepository(Map<String, ContextHypervisor> map)
    {
        esxHosts = getObjectMap(map);
    }
    
    public Map<String, Hypervisor> getObjectMap(Map<String, ContextHypervisor> map)
    {
        return ContextUtil.getObjectMap(map);
    }
    
    public Map<String, ContextHypervisor> getContextMap()
    {
        return ContextUtil.getContextMap(esxHosts, ContextHypervisor.class);
    }
	
    @Override
	public Collection<Hypervisor> getEsxHosts() {
		return esxHosts.values();
	}

	@Override
	public void addEsxHost(Hypervisor esxHost) {
		// A host whose URI is already stored replaces the earlier entry.
		esxHosts.put(esxHost.getUri(), esxHost);
	}
	
	@Override
	public Hypervisor getEsxHost(String uri) {
        return esxHosts.get(uri);
    }
	
	@Override
	public Hypervisor getHypervisorByKey(String hypervisorHostKey) {
		// The match ignores case. The argument must be non-null, or equalsIgnoreCase throws
		// NullPointerException; a stored host with a null key simply fails to match.
		for (Hypervisor esxHost: getEsxHosts())
        {
            if (hypervisorHostKey.equalsIgnoreCase(esxHost.getHypervisorHostKey()))
            {
                return esxHost;
            }
        }
        return null;
    }
	
	@Override
	public Hypervisor getEsxHostbyClusterEsxHost(Hypervisor hypervisor) {
        // Returns the host whose cluster member URIs include the given hypervisor's URI, or null
        // if none does. For example, a host listing URI B is returned for a hypervisor whose URI
        // is B.
        for (Hypervisor esxHost: getEsxHosts())
        {
        	if (esxHost.getClusterHostUris().contains(hypervisor.getUri()))
        	{
        		return esxHost;
        	}
        }
        return null;
	}
	
	@Override
	public Hypervisor getRemoteEsxHost() {
        // Returns some host flagged remote, or null when none is.
        for (Hypervisor esxHost: getEsxHosts())
        {
            if (esxHost.isRemote())
            {
                return esxHost;
            }
        }
        return null;
    }

}
