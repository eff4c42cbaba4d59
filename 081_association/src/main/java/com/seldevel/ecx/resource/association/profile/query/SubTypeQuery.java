/*
 * Matches profile associations with exactly one given subtype, using equality in memory and an
 * exact filter on subType for storage.
 */
package com.seldevel.ecx.resource.association.profile.query;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.FilterOperations;

import java.util.List;

public class SubTypeQuery implements Query<QueryableProfile> {

	private final String subType;
	
	public SubTypeQuery(String subType) {
		this.subType = subType;
	}

	@Override
	public boolean test(QueryableProfile stored) { 
		// Unlike ResourceTypeQuery, this comparison is case-sensitive, so a stored "Vm" does not
		// match "vm".
		return stored.getSubType().equals(subType);
	}

	@Override
	public List<FilterOperation> toFilterOperations() {
		return FilterOperations.of(FilterOperations.exactly("subType", subType));
	}

}
