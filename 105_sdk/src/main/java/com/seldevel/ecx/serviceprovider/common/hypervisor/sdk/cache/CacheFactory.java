/*
 * Chooses the Cache: true gives a MapCache, false a NullCache.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

public class CacheFactory {
	public static Cache create(boolean cacheMode) {
		if (cacheMode) {
			return new MapCache();
		}
		return new NullCache();
	}
}
