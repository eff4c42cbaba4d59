/*
 * Builds RBAC paths for tenants and checks or grants tenant permissions through the injected
 * authorization library. Each tenant path sits under one fixed parent path. Checks on an existing
 * tenant use its own path, while create checks use the parent path.
 */
package com.seldevel.ecx.api.security.service;

import com.syncsort.dp.xsb.persistence.dto.TenantDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TenantRbac {
	
	public static final String TENANT_PARENT_PATH = "root:0/tenant:0";
	/**
	 * The "#" number pattern prints the id without grouping separators, so 1234 becomes
	 * "root:0/tenant:0/tenant:1234" and not "1,234".
	 */
	public static final String TENANT_PATH_FMT = TENANT_PARENT_PATH + "/tenant:{0,number,#}";
	public static final String PERM_CREATE = "tenant.create";
	public static final String PERM_VIEW = "tenant.view";
	public static final String PERM_EDIT = "tenant.edit";
	public static final String PERM_DELETE = "tenant.delete";
	
	public static String getRbacPath(long tenantId) {
		return MessageFormat.format(TENANT_PATH_FMT, tenantId);
	}
	
	public static String getRbacPath(TenantDTO tenant) {
		// The tenant must be non-null; only its id shapes the path.
		return getRbacPath(tenant.getId());
	}
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	public boolean hasPermission(TenantDTO tenant, String permission) {
		return authorizationLib.hasPermission(TenantRbac.getRbacPath(tenant), permission);
	}
	
	public boolean hasPermission(long tenantId, String permission) {
		return authorizationLib.hasPermission(TenantRbac.getRbacPath(tenantId), permission);
	}

	public void assertPermission(TenantDTO tenant, String permission) {
		authorizationLib.assertPermission(TenantRbac.getRbacPath(tenant), permission);
	}

	/**
	 * A tenant being created has no id yet, so the create permission is checked on the parent
	 * path.
	 */
	public void assertCreatePermission() {
		authorizationLib.assertPermission(TENANT_PARENT_PATH, PERM_CREATE);
	}
	
	public boolean hasCreatePermission() {
		return authorizationLib.hasPermission(TENANT_PARENT_PATH, PERM_CREATE);
	}

	public void giveOwnershipPermissions(long tenantId) {
		// The current principal gets view, edit and delete on the tenant's own path, but not
		// create.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(tenantId), new String[] { PERM_VIEW, PERM_EDIT, PERM_DELETE });
	}
}
