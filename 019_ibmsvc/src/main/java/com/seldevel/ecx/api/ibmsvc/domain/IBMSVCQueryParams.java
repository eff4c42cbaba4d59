package com.seldevel.ecx.api.ibmsvc.domain;

import java.util.List;

/**
 * A catalog query: the type of the resources asked for and the links of the objects they are
 * associated with.
 */
public class IBMSVCQueryParams {
	private String resourceType;
	private List<String> associatedWith;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public List<String> getAssociatedWith() {
		return associatedWith;
	}

	public void setAssociatedWith(List<String> associatedWith) {
		this.associatedWith = associatedWith;
	}
}
