/*
 * Keeps networks in memory keyed by URI and converts them to and from ContextNetwork maps through
 * ContextUtil for storage in a context. The map constructor loads a saved map, and getContextMap
 * writes the current one back.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Network;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.NetworkRepository;

import java.util.HashMap;
import java.util.Map;

public class ContextNetworkRepository implements ContextMapRepository<ContextNetwork, Network>, NetworkRepository {
	
	private Map<String, Network> networks = new HashMap<String, Network>();
	
	public ContextNetworkRepository() {}
	
	public ContextNetworkRepository(Map<String, ContextNetwork> map)
    {
        networks = getObjectMap(map);
    }
    
    public Map<String, Network> getObjectMap(Map<String, ContextNetwork> map)
    {
        return ContextUtil.getObjectMap(map);
    }
    
    public Map<String, ContextNetwork> getContextMap()
    {
        return ContextUtil.getContextMap(networks, ContextNetwork.class);
    }
    
	@Override
	public Network getNetwork(String uri) {
		return networks.get(uri);
	}

	@Override
	public Network addNetwork(Network network) {
		// Overwrites any network already stored under the same URI and returns the argument
		// itself, so callers can keep using it.
		networks.put(network.getUri(), network);
		return network;
	}

}
