package com.seldevel.ecx.api.security.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission of a persona request: a resource pool and the roles given on it.
 */
public class PersonaPermissionRequest {

	private Long resourcePoolId;
	private List<Long> roles = new ArrayList<>();

	public Long getResourcePoolId() {
		return resourcePoolId;
	}

	public void setResourcePoolId(Long resourcePoolId) {
		this.resourcePoolId = resourcePoolId;
	}

	public List<Long> getRoles() {
		return roles;
	}

	public void setRoles(List<Long> roles) {
		this.roles = roles;
	}
}
