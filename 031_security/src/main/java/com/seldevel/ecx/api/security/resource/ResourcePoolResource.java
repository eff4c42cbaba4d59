/*
 * Describes a resource pool for JSON exchange: its id, name, description, RBAC path and the
 * PoolEntity items it groups. Each value sits in a plain field with a getter and a setter, and no
 * field is checked or defaulted.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.domain.PoolEntity;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class ResourcePoolResource extends BaseResourceSupport {

	/**
	 * Jackson reads and writes this field under the JSON key "id", not resourcePoolId.
	 */
	@JsonProperty("id")
	private String resourcePoolId;
	private String name;
	private String description;
	/**
	 * Set and returned by reference, so a caller and this object share one list.
	 */
	private List<PoolEntity> resources;
	private String rbacPath;

	public String getResourcePoolId() {
		return resourcePoolId;
	}

	public void setResourcePoolId(String resourcePoolId) {
		this.resourcePoolId = resourcePoolId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRbacPath() {
		return this.rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<PoolEntity> getResources() {
		return resources;
	}

	public void setResources(List<PoolEntity> resources) {
		this.resources = resources;
	}
}
