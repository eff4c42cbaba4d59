/*
 * Composite storage filter built from one request. It adds the predicates mapped from the JSON
 * filters, then a site filter for any "siteId" value StorageHelper finds, then a type filter for
 * the given type, and always a READ authorization filter last. A siteId JSON filter can therefore
 * add both an exact and a case-insensitive site check.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.filter.CompositeStorageFilter;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;

public class StorageApiFilters extends CompositeStorageFilter {
	
	public StorageApiFilters(String storageType, JsonFilters jsonFilters, RbacAuthorizer authorizer) {
		String siteId = StorageHelper.getFilterValue("siteId", jsonFilters);
		
		addJsonFilters(jsonFilters);
		// A null site id or type adds no filter, leaving that attribute unrestricted.
		addSiteIdIfIncluded(siteId);
		addTypeIfIncluded(storageType);
		// Added whatever the other inputs are, so no composite is ever built without the READ
		// check.
		addAuthorizationFilter(authorizer);
	}

	private void addJsonFilters(JsonFilters jsonFilters) {
		addAllFilters(StorageFiltersFactory.toStorageFilters(jsonFilters));
	}
	
	private void addSiteIdIfIncluded(String siteId) {
		if(siteId != null) {
			addFilter(new SiteStorageFilter(siteId));
		}
	}

	private void addTypeIfIncluded(String storageType) {
		if(storageType != null) {
			addFilter(new StorageTypeFilter(storageType));
		}
	}

	private void addAuthorizationFilter(RbacAuthorizer authorizer) {
		addFilter(new ReadAuthorizationFilter(authorizer));
	}

}
