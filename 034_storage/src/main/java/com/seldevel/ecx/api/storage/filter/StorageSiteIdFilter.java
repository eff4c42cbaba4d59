/*
 * Storage predicate that keeps a storage whose site id exactly equals the configured one.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

public class StorageSiteIdFilter implements StorageFilter {
	private final String siteId;
	
	public StorageSiteIdFilter(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public boolean test(Storage input) {
		// Case-sensitive; a null storage or null site id throws NullPointerException.
		return input.getSiteId().equals(this.siteId);
	}
}
