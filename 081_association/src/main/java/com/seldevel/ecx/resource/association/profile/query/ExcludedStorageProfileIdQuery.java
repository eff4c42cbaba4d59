/*
 * Matches profile associations whose excluded list contains one given storage profile id. It can
 * test an object in memory or produce a filter for a storage lookup.
 */
package com.seldevel.ecx.resource.association.profile.query;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.FilterOperations;

import java.util.Arrays;
import java.util.List;

class ExcludedStorageProfileIdQuery implements Query<QueryableProfile>  {
	/**
	 * Field name the storage filter tests; it is the same name as the DTO's
	 * excludedStorageProfiles property.
	 */
	public static final String EXCLUDED_STORAGE_PROFILES = "excludedStorageProfiles";
	
	private final long excludedStorageProfileId;

	public ExcludedStorageProfileIdQuery(long excludedStorageProfileId) {
		this.excludedStorageProfileId = excludedStorageProfileId;
	}
	
	@Override
	public boolean test(QueryableProfile stored) {
		// The id boxes to Long before contains runs, so the comparison uses Long equality.
		return stored.getExcludedProfileIds().contains(excludedStorageProfileId);
	}

	@Override
	public List<FilterOperation> toFilterOperations() {
		// Builds an "in" filter over a one-element list that holds the id.
		return FilterOperations.of(
				FilterOperations.in(EXCLUDED_STORAGE_PROFILES, Arrays.asList(excludedStorageProfileId)));
	}

}
