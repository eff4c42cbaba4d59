package com.seldevel.ecx.api.application.query;

/**
 * Body of a query: the links of the objects it is about (associatedWith) and the type of resource
 * asked for (resourceType, e.g. "site").
 */
public class ApplicationQueryParams {

	private String[] associatedWith = new String[0];
	private String resourceType;

	public String[] getAssociatedWith() {
		return associatedWith;
	}

	public void setAssociatedWith(String[] associatedWith) {
		this.associatedWith = associatedWith;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
