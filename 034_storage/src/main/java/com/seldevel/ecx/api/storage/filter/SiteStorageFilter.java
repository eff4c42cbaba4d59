/*
 * Storage predicate that keeps a storage only if its site id equals the configured one, ignoring
 * case.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

public class SiteStorageFilter implements StorageFilter {
	private final String siteId;
	
	public SiteStorageFilter(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public boolean test(Storage input) {
		if(input == null) {
			return false;
		}
		// A null storage is rejected, but a storage with a null site id throws
		// NullPointerException.
		return input.getSiteId().equalsIgnoreCase(siteId);
	}

}
