/*
 * Request body that pairs an RBAC path with a list of mappings from an account ID to role IDs.
 * Bean validation requires the path to be non-null and non-empty, and setters ignore null lists so
 * earlier values are kept.
 */
package com.seldevel.ecx.api.security.domain;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class PermissionsInput {

	@NotNull
	@Size(min=1)
	private String rbacPath;
	
	public static class PermissionMapping {
		String accountId;
		List<String> roleIds;
	
		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public String getAccountId() {
			return accountId;
		}

		public void setRoleIds(List<String> roleIds) {
			if (roleIds != null) {
				this.roleIds = roleIds;			
			}
		}

		public List<String> getRoleIds() {
			return roleIds;
		}
	}
	
	/**
	 * Starts as an immutable empty list, so getPermissions never returns null, but nothing can be
	 * added to this default list.
	 */
	private List<PermissionMapping> permissions = Collections.emptyList();

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setPermissions(List<PermissionMapping> permissions) {
		if (permissions != null) {
			this.permissions = permissions;	
		}
	}

	public List<PermissionMapping> getPermissions() {
		return permissions;
	}
}
