/*
 * Maps resource pools onto RBAC resource paths of the form "resourcepool:0/resourcepool:<id>" and
 * hands each check, assertion or grant to the injected AuthorizationLib. The static path builders
 * need no state, but every instance method depends on the injected field, so the class must be
 * obtained as a Spring bean.
 */
package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utility class for working with RBAC.
 */
@Component
public class ResourcePoolRbac {

	public static final String RESTYPE = "resourcepool";
	public static final String RESOURCEPOOL_PARENT = "resourcepool:0";

	public static final String PERM_CREATE = "resourcepool.create";
	public static final String PERM_VIEW = "resourcepool.view";
	public static final String PERM_EDIT = "resourcepool.edit";
	public static final String PERM_DELETE = "resourcepool.delete";

	/**
	 * Injected by Spring; an instance created with new leaves this null and every non-static
	 * method then throws a NullPointerException.
	 */
	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * @param resourcePoolId
	 * @return resource pool path
	 */
	public static String getRbacPath(String resourcePoolId) {
		// The id string is inserted unchanged, so "42" yields "resourcepool:0/resourcepool:42".
		return MessageFormat.format("{0}/{1}:{2}", RESOURCEPOOL_PARENT, RESTYPE, resourcePoolId);
	}

	/**
	 * @param resourcePool
	 * @return resourcePool path
	 */
	public static String getRbacPath(ResourcePoolDTO resourcePool) {
		// The "#" number pattern prints the id without grouping separators, so id 1234 yields
		// "resourcepool:0/resourcepool:1234" rather than "1,234", matching the string overload's
		// output.
		return MessageFormat.format("{0}/{1}:{2,number,#}", RESOURCEPOOL_PARENT, RESTYPE, resourcePool.getId());
	}

	//------------------------------------------------------------------------------------
	// permission checks on a single resource pool

	public boolean hasPermission(ResourcePoolDTO resourcePool, String permission) {
		return authorizationLib.hasPermission(getRbacPath(resourcePool), permission);
	}

	public boolean hasPermission(String resourcePoolId, String permission) {
		return authorizationLib.hasPermission(getRbacPath(resourcePoolId), permission);
	}

	public void assertPermission(ResourcePoolDTO resourcePool, String permission) {
		authorizationLib.assertPermission(getRbacPath(resourcePool), permission);
	}

	public void assertPermission(String resourcePoolId, String permission) {
		authorizationLib.assertPermission(getRbacPath(resourcePoolId), permission);
	}

	//------------------------------------------------------------------------------------

	public void assertCreatePermission() {
		// Checked on the parent path rather than on a per-pool path.
		authorizationLib.assertPermission(RESOURCEPOOL_PARENT, PERM_CREATE);
	}

	public boolean hasCreatePermission() {
		return authorizationLib.hasPermission(RESOURCEPOOL_PARENT, PERM_CREATE);
	}

	//------------------------------------------------------------------------------------

	/**
	 * Give permissions to the currently logged in user
	 * @param resourcePoolId the resource pool id
	 */
	public void giveOwnershipPermissions(long resourcePoolId) {
		// String.valueOf routes the long through the string overload, so id 7 grants view, edit
		// and delete on "resourcepool:0/resourcepool:7"; create is not among the granted
		// permissions.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(String.valueOf(resourcePoolId)), new String[]{PERM_VIEW, PERM_EDIT, PERM_DELETE});
	}

	//------------------------------------------------------------------------------------
}
