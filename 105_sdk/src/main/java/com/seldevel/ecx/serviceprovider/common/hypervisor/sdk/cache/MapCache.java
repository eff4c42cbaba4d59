/*
 * Keeps one list per client type in a HashMap, fetched the first time that type is asked for and
 * reused after that. Lookups by id search that list with the client's key instead of calling the
 * client's own get(id).
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.TagCondensed;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapCache implements Cache {
	private final Map<String, List<?>> map;
	public MapCache() {
		map = new HashMap<String, List<?>>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Type> Type get(CacheClient<Type> client, String id) {
		List<Type> list = getList(client);
		// Linear scan that returns the first match, or null when no object has the id.
		Type obj = list.stream().filter((type) -> client.key(type).equals(id)).findFirst().orElse(null);
		return obj;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <Type> List<Type> get(CacheClient<Type> client) {
		List<Type> list = getList(client);
		return list;
	}

	@SuppressWarnings("unchecked")
	public <Type> List<Type> getList(CacheClient<Type> client) {
		final String type = client.type();
		List<Type> list = (List<Type>) map.get(type);
		
		if (list == null) {
			// Runs only on a miss; the stored list itself is returned, so a caller's changes to it
			// persist in the cache.
			list = client.get();
			map.put(type, list);
		}
		
		return list;
	}

	@Override
	public Map<String, String> getTagAssociatedObjectReferences(Connection connection, HypervisorTag tag) {
		TagCondensedCacheClient cacheClient = new TagCondensedCacheClient(connection);
		// The list is cached under "TagCondensed", so a new client per call still fetches tags
		// only once; each listed vm id maps to "VirtualMachine".
		TagCondensed tagCondensed = get(cacheClient, tag.getName());
		Map<String, String> map = new HashMap<>();
	
		if (tagCondensed != null && tagCondensed.getVm_id() != null) {
			for (String vmId : tagCondensed.getVm_id()) {
				map.put(vmId, "VirtualMachine");
			}
		}
		
		return map;
	}
}
