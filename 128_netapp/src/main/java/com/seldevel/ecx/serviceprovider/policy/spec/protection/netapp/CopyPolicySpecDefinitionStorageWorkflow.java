package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the storageworkflow section, named by its id and name. Its subpolicies are checked
 * separately.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyPolicySpecDefinitionStorageWorkflow {

	private String id;
	private String name;

	public void validate() {
		if (id == null || name == null) {
			throw new PolicySpecMissingException("Missing storageworkflow section : id/name");
		}
		if (id.length() == 0 || name.length() == 0) {
			throw new PolicySpecEmptyException("Empty storageworkflow section : id/name");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
