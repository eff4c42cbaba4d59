/*
 * A plain mutable bean: each getter returns exactly what its setter stored, with no defaults or
 * checks, so every field starts as null.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile;

import java.util.Map;

/**
 * A storage profile (site/storage selection spec): id, name, type, sub-type, description and spec.
 */
public class StorageProfile {

	private String description;
	private String id;
	private String name;
	/**
	 * Free-form nested content of the profile, stored by reference: changes a caller makes to the
	 * returned map show up in this profile.
	 */
	private Map<String, Object> spec;
	private String subType;
	private String type;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	/**
	 * Returns the stored map itself, or null if none was set.
	 */
	public Map<String, Object> getSpec() {
		return spec;
	}

	public void setSpec(Map<String, Object> spec) {
		this.spec = spec;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
