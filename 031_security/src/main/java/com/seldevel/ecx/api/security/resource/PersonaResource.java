/*
 * REST view of a persona, listing its permission assignments, each a resource pool with roles.
 */
package com.seldevel.ecx.api.security.resource;

import java.util.List;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A persona: its name, display name and permission assignments (resource pool with roles).
 */
public class PersonaResource extends BaseResourceSupport {

	/**
	 * A boxed Long, so it is null until set.
	 */
	private Long id;
	private String name;
	private String displayName;
	/**
	 * Has no starting value, unlike the request type's list, so it serializes as null until a
	 * caller sets it.
	 */
	private List<PermissionAssignmentResource> permissions;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public List<PermissionAssignmentResource> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<PermissionAssignmentResource> permissions) {
		this.permissions = permissions;
	}
}
