/*
 * Static factory for the profile queries and the public entry point to the package-private query
 * classes. The private constructor prevents instantiation.
 */
package com.seldevel.ecx.resource.association.profile.query;

import com.seldevel.ecx.resource.association.query.Query;

public class ProfileQueries {

	private ProfileQueries() {
	}
	
	public static Query<QueryableProfile> includesStorageProfileId(long id) {
		return new IncludedStorageProfileIdQuery(id);
	}
	
	public static Query<QueryableProfile> excludesStorageProfileId(long id) {
		return new ExcludedStorageProfileIdQuery(id);
	}
	
	/**
	 * Takes any number of types; a profile matches when its type equals one of them, ignoring
	 * case.
	 */
	public static Query<QueryableProfile> hasResourceType(String ...resourceTypes) {
		return new ResourceTypeQuery(resourceTypes);
	}
	
	public static Query<QueryableProfile> hasSubType(String subType) {
		return new SubTypeQuery(subType);
	}
}
