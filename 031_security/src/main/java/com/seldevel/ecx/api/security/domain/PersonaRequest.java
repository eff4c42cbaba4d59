/*
 * Request body naming a persona and listing its permissions, each a resource pool with its role
 * ids.
 */
package com.seldevel.ecx.api.security.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body to create or update a persona.
 */
public class PersonaRequest {

	private String name;
	private String displayName;
	/**
	 * Starts as an empty list, so a body without "permissions" gives [] rather than null; an
	 * explicit JSON null still reaches the setter.
	 */
	private List<PersonaPermissionRequest> permissions = new ArrayList<>();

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

	public List<PersonaPermissionRequest> getPermissions() {
		return permissions;
	}

	public void setPermissions(List<PersonaPermissionRequest> permissions) {
		this.permissions = permissions;
	}
}
