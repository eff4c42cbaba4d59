/*
 * REST view of a role, with its id, names, description, BUILTIN or CUSTOM type, RBAC path and the
 * permissions grouped by virtual resource.
 */
package com.seldevel.ecx.api.security.resource;

import java.util.List;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A role: its name, description, BUILTIN or CUSTOM type, and its permissions grouped by virtual resource.
 */
public class RoleResource extends BaseResourceSupport {

	/**
	 * Written to JSON as "id" while the Java field and accessors keep the name roleId.
	 */
	@JsonProperty("id")
	private String roleId;
	private String name;
	private String displayName;
	private String description;
	/**
	 * A plain string, so nothing here limits it to BUILTIN or CUSTOM.
	 */
	private String type;
	private String rbacPath;
	/**
	 * Null until set, so a role built without grouping serializes this field as null.
	 */
	private List<VirtualResource> virtualResources;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public List<VirtualResource> getVirtualResources() {
		return virtualResources;
	}

	public void setVirtualResources(List<VirtualResource> virtualResources) {
		this.virtualResources = virtualResources;
	}
}
