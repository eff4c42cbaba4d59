/*
 * Serves hypervisor objects fetched through a CacheClient, by id or as a full list, and maps a tag
 * to the ids of the objects carrying it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;
import java.util.Map;

public interface Cache {
	public <Type> Type get(CacheClient<Type> client, String id);
	public <Type> List<Type> get(CacheClient<Type> client);
	
	public Map<String, String> getTagAssociatedObjectReferences(Connection connection, HypervisorTag tag);
}
