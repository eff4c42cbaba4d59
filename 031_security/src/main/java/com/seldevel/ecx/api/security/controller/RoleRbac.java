/*
 * Builds authorization paths for roles beneath the fixed parent path, then checks, asserts or
 * grants role permissions by passing those paths to the injected AuthorizationLib. Per-role checks
 * use the form parent/role:id, while creation is checked on the parent path alone.
 */
package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RoleRbac {
	public static final String RESTYPE 			= "role";
	
	public static final String ROLE_PARENT 		= "role:0";
	
	public static final String PERM_CREATE		= "role.create";
	public static final String PERM_VIEW  		= "role.view";
	public static final String PERM_EDIT 		= "role.edit";
	public static final String PERM_DELETE 		= "role.delete";
	
	@Autowired
	private AuthorizationLib authorizationLib;
	
	public static String getRbacPath(String roleId) {
		return MessageFormat.format("{0}/role:{1}", ROLE_PARENT, roleId);
	}
	
	public static String getRbacPath(RoleDTO role) {
		// The number,# pattern drops grouping separators, so id 12345 yields role:0/role:12345
		// instead of a locale-grouped 12,345.
		return MessageFormat.format("{0}/role:{1,number,#}", ROLE_PARENT, role.getId());
	}
	
	public boolean hasPermission(RoleDTO role, String permission) {
		return authorizationLib.hasPermission(getRbacPath(role), permission);
	}

	public boolean hasPermission(String roleId, String permission) {
		return authorizationLib.hasPermission(getRbacPath(roleId), permission);
	}

	public void assertPermission(RoleDTO role, String permission) {
		authorizationLib.assertPermission(getRbacPath(role), permission);
	}

	public void assertPermission(String roleId, String permission) {
		authorizationLib.assertPermission(getRbacPath(roleId), permission);
	}

	/**
	 * Uses the parent path because no role id exists before creation.
	 */
	public void assertCreatePermission() {
		authorizationLib.assertPermission(ROLE_PARENT, PERM_CREATE);
	}


	public boolean hasCreatePermission() {
		return authorizationLib.hasPermission(ROLE_PARENT, PERM_CREATE);
	}

	public void giveOwnershipPermissions(long roleId) {
		// Grants view, edit and delete but not create; String.valueOf keeps the id ungrouped, so
		// roleId 7 gives role:0/role:7.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(String.valueOf(roleId)), new String[]{RoleRbac.PERM_VIEW, RoleRbac.PERM_EDIT, RoleRbac.PERM_DELETE});
	}
}
