/*
 * Matches profile associations whose resource type is one of a list of accepted types. In memory
 * the comparison ignores case, and for storage the same list is sent as an "in" filter on
 * resourceType.
 */
package com.seldevel.ecx.resource.association.profile.query;

import com.seldevel.ecx.resource.association.query.FilterOperation;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.query.common.FilterOperations;

import java.util.Arrays;
import java.util.List;

class ResourceTypeQuery implements Query<QueryableProfile> {
	
	/**
	 * The list is kept as given, not copied.
	 */
	private final List<String> resourceTypes;

	public ResourceTypeQuery(List<String> resourceTypes) {
		this.resourceTypes = resourceTypes;
	}
	
	public ResourceTypeQuery(String ...resourceTypes) {
		// The varargs array is wrapped by Arrays.asList, so the list stays backed by that array.
		this(Arrays.asList(resourceTypes));
	}

	@Override
	public boolean test(QueryableProfile stored) {
		return containsIgnoreCase(resourceTypes, stored.getResourceType());
	}
	
	private static boolean containsIgnoreCase(List<String> list, String expected) {
		// Example: an accepted list of ["vm"] matches a stored type of "VM", and an empty list
		// matches nothing.
		return list.stream().anyMatch(value -> value.equalsIgnoreCase(expected));
	}

	@Override
	public List<FilterOperation> toFilterOperations() {
		return FilterOperations.of(FilterOperations.in("resourceType", resourceTypes));
	}

}
