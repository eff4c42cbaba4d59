/*
 * Spring component that answers and enforces permission checks on hypervisor RBAC paths by handing
 * them to the injected AuthorizationLib. Overloads build the path from a hypervisor type and an
 * optional id through Path, and send each permission as its toString form. The assert methods
 * leave what happens on a denial to the library, while the hasPermission methods return its
 * boolean answer. It also grants a fixed permission set on a path to the current principal and
 * checks view rights on a hypervisor inventory policy.
 */
package com.seldevel.ecx.api.hypervisor.rbac;

import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 
 * Authorize spring component
 *
 */
@Component
public class Authorize {

	@Autowired
	private AuthorizationLib authorizationLib;



	/**
	 * Builds the path for one hypervisor instance of the given type and checks it; the
	 * two-argument overload below checks the type-level path instead.
	 */
	public boolean hasPermission(Permission permission, String hypervisorType, String hypervisorId) {
		return hasPermission(Path.getHypervisorPath(hypervisorType, hypervisorId), permission);
	}

	public boolean hasPermission(String path, Permission permission) {
		return this.authorizationLib.hasPermission(path, permission.toString());
	}

	/**
	 * Asserts the permission on the path. An UPDATE is also allowed when only the
	 * limited view permission is held.
	 * 
	 * @param path
	 * @param permission
	 */
	public void assertHypervisor(String path, Permission permission) {

		// UPDATE is recognised by comparing string forms, ignoring case. If the full UPDATE check
		// fails, the assertion falls back to the limited-view permission, so a caller holding only
		// that one passes; every other permission is asserted as given.
		if (permission.toString().equalsIgnoreCase(Permission.UPDATE.toString())) {
			if (!this.authorizationLib.hasPermission(path, permission.toString())) {
				this.authorizationLib.assertPermission(path, Permission.LIMITEDVIEW_PERMISSION_ID.toString());
			}
		} else {
			this.authorizationLib.assertPermission(path, permission.toString());
		}

	}

	// hypervisor specific permissions

	
	
	
	public boolean hasPermission(Permission permission, String hypervisorType) {

		return this.authorizationLib.hasPermission(Path.getHypervisorPath(hypervisorType), permission.toString());
	}

	public void assertHypervisor(Permission permission, String hypervisorType) {
		this.authorizationLib.assertPermission(Path.getHypervisorPath(hypervisorType), permission.toString());
	}

	public void assertHypervisor(Permission permission, String hypervisorType, String hypervisorId) {
		this.authorizationLib.assertPermission(Path.getHypervisorPath(hypervisorType, hypervisorId),
				permission.toString());
	}

	/**
	 * Passes when the library finds any one of the listed permissions on the path.
	 */
	public void assertAnyHypervisorPermissionOf(String path, Permission... permissions) {
		this.authorizationLib.assertAnyPermissionOf(path, mapPermissionsListToPermissionIds(permissions));

	}

	/**
	 * Keeps the input order, one id per permission; no arguments gives an empty array.
	 */
	private static String[] mapPermissionsListToPermissionIds(Permission... permissions) {
		String[] permissionIds = new String[permissions.length];

		for (int i = 0; i < permissions.length; i++) {
			permissionIds[i] = permissions[i].toString();
		}
		return permissionIds;
	}

	public void giveOwnershipPermissions(String path) {

		// Grants exactly READ, UPDATE and DEREGISTER, all in one library call.
		this.authorizationLib.givePermissionsToCurrentPrincipal(path, new String[] { Permission.READ.toString(),
				Permission.UPDATE.toString(), Permission.DEREGISTER.toString() });
	}

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	public boolean hasInventoryJobPermission(String policyId) {

		// The id is parsed as a long and formatted with pattern # so no grouping separators
		// appear: policyId "12345" gives
		// root:0/policy:0/policytype:serviceprovider.catalog.hypervisor/policy:12345. A
		// non-numeric id makes Long.parseLong throw NumberFormatException before any check is
		// made.
		String rbacPath = MessageFormat.format("root:0/policy:0/policytype:{0}/policy:{1,number,#}", "serviceprovider.catalog.hypervisor", Long.parseLong(policyId));
		return this.authorizationLib.hasPermission(rbacPath, "policy.view");
	}

}
