/*
 * Storage predicate that passes a storage only when the given authorizer grants READ permission on
 * it.
 */
package com.seldevel.ecx.api.storage.filter;

import com.seldevel.ecx.api.storage.rbac.RbacAuthorizer;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

public class ReadAuthorizationFilter implements StorageFilter {
	
	private final RbacAuthorizer authorizer;
	
	public ReadAuthorizationFilter(RbacAuthorizer authorizer) {
		this.authorizer = authorizer;
	}

	@Override
	public boolean test(Storage input) {
		// Every call goes to the authorizer; no results are cached here.
		return authorizer.hasPermission(input, StoragePermission.READ);
	}

}
