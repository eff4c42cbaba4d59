/*
 * Describes a tenant for JSON exchange: its id, name, description, RBAC path and its administrator
 * as a nested UserResource. Each value is a plain field with a getter and a setter, and none is
 * checked.
 */
package com.seldevel.ecx.api.security.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class TenantResource extends BaseResourceSupport {

	/**
	 * Jackson maps this field to the JSON key "id", as ResourcePoolResource does for its own id.
	 */
	@JsonProperty("id")
	private String tenantId;
	private String name;
	private String rbacPath;
	private String description;
	/**
	 * Held by reference, so changes to the passed UserResource show through here.
	 */
	private UserResource admin;

	public String getRbacPath() {
		return rbacPath;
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

	public UserResource getAdmin() {
		return admin;
	}

	public void setAdmin(UserResource admin) {
		this.admin = admin;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
