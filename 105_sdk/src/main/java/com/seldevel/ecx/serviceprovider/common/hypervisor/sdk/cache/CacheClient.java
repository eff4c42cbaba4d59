/*
 * Fetches one object type, names that type, and gives each object's lookup key.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import java.util.List;

public interface CacheClient<Type> {
	public Type get(String id);
	public List<Type> get();
	
	public String type();
	public String key(Type obj);
}
