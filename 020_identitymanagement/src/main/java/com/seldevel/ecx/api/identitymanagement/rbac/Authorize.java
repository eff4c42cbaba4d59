/*
 * Wraps AuthorizationLib for identity objects. It turns identity types and ids into RBAC paths
 * through Path, and permissions into their string form. Check methods return the library's answer,
 * and the assert methods delegate to its assertPermission. The authorize methods grant the
 * new-identity permission set to the current principal.
 */
package com.seldevel.ecx.api.identitymanagement.rbac;

import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Authorize {

	@Autowired
	private AuthorizationLib authorizationLib;

	public boolean byIdentitys(Permission permission) {
		return hasPermission(Path.getIdentityPath(), permission);
	}

	public boolean byIdentityType(Permission permission, String identityType) {
		return hasPermission(Path.getIdentityTypePath(identityType), permission);
	}

	public boolean byIdentity(Permission permission, String identityType, String identityId) {
		return hasPermission(Path.getIdentityPath(identityType, identityId), permission);
	}

	/**
	 * All by* checks end here; the permission enum is passed by its toString value.
	 */
	public boolean hasPermission(String path, Permission permission) {
		return authorizationLib.hasPermission(path, permission.toString());
	}

	/**
	 * Grants on the path built by Path.getIdentityPath("key", id). The key assemblers check this
	 * same path before keeping the edit and delete links.
	 */
	public void authorizeIdentityKey(IdentityKey key) {
		authorizationLib.givePermissionsToCurrentPrincipal(Path.getIdentityPath("key", key.getId()),
				Permission.newIdentityPermissions());
	}

	public void authorize(String path) {
		authorizationLib.givePermissionsToCurrentPrincipal(path, Permission.newIdentityPermissions());
	}

	public void assertIdentity(Permission permission, String path) {
		authorizationLib.assertPermission(path, permission.toString());
	}

	public void assertIdentity(Permission permission, String identityType, String identityId) {
		authorizationLib.assertPermission(Path.getIdentityPath(identityType, identityId), permission.toString());
	}

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}
}
