/*
 * Carries two sets of entity ids, one included and one excluded, as a resource object. The static
 * toResource builds it from a list of sets, where the position in the list decides which set is
 * which.
 */
package com.seldevel.ecx.api.security.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;
import java.util.Set;

public class EntityListResource extends BaseResourceSupport {

	private Set<String> includedEntityIds;
	private Set<String> excludedEntityIds;
	
	public Set<String> getIncludedEntityIds() {
		return includedEntityIds;
	}
		
	public void setIncludedEntityIds(Set<String> entityIds) {
		this.includedEntityIds = entityIds;
	}
	
	public Set<String> getExcludedEntityIds() {
		return excludedEntityIds;
	}
	
	public void setExcludedEntityIds(Set<String> entityIds) {
		this.excludedEntityIds = entityIds;
	}

	/**
	 * Index 0 becomes the included set and index 1 the excluded set. A list with fewer than two
	 * elements throws IndexOutOfBoundsException. Both sets are stored by reference.
	 */
	public static EntityListResource toResource(List<Set<String>> entityIds) {
		EntityListResource instance = new EntityListResource();
		instance.setIncludedEntityIds(entityIds.get(0));
		instance.setExcludedEntityIds(entityIds.get(1));
		return instance;
	}
}
