package com.seldevel.ecx.api.storage.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a catalog query: the links of the objects it is about (associatedWith) and the type of
 * resource asked for (resourceType, e.g. "site").
 */
public class StorageQueryParams {

	private List<String> associatedWith = new ArrayList<>();
	private String resourceType;

	public List<String> getAssociatedWith() {
		return associatedWith;
	}

	public void setAssociatedWith(List<String> associatedWith) {
		this.associatedWith = associatedWith;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
