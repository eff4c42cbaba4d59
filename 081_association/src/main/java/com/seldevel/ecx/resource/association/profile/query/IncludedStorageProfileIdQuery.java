/*
 * Matches profile associations whose included list contains a given storage profile id, either in
 * memory through test or in storage through an "in" filter on includedStorageProfiles.
 */
package com.seldevel.ecx.resource.association.profile.query;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.FilterOperations;

import java.util.Arrays;
import java.util.List;

class IncludedStorageProfileIdQuery implements Query<QueryableProfile> {

	private static final String INCLUDED_STORAGE_PROFILES = "includedStorageProfiles";
	private final long includedStorageProfileId;

	public IncludedStorageProfileIdQuery(long includedStorageProfileId) {
		this.includedStorageProfileId = includedStorageProfileId;
	}
	
	@Override
	public boolean test(QueryableProfile stored) {
		// contains boxes the id to Long; for example, id 7 matches a stored list of [3, 7].
		return stored.getIncludedProfileIds().contains(includedStorageProfileId);
	}

	@Override
	public List<FilterOperation> toFilterOperations() {
		// The single id is wrapped in a list because the in operation takes a collection of
		// values.
		return FilterOperations.of(
				FilterOperations.in(INCLUDED_STORAGE_PROFILES, Arrays.asList(includedStorageProfileId)));
	}
}
