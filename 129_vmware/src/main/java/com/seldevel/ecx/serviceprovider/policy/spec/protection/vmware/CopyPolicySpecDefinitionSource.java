package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the source section: the resource to protect, named by its resource type and id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyPolicySpecDefinitionSource {

	private String id;
	private String resourceType;

	public void validate() {
		if (id == null || resourceType == null) {
			throw new PolicySpecMissingException("Missing source section : id/resourceType");
		}
		if (id.length() == 0 || resourceType.length() == 0) {
			throw new PolicySpecEmptyException("Empty source section : id/resourceType");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
