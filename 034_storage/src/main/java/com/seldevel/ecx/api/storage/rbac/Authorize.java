/*
 * Checks and grants storage permissions. Path turns a site id, a storage type and an optional
 * storage id into a resource path. The permission name is the storage type followed by a
 * Permission suffix, and both are handed to the injected AuthorizationLib. The boolean methods
 * ask, while the assert methods delegate to assertPermission. authorizationLib comes from Spring
 * or the setter and must be set before any call.
 */
package com.seldevel.ecx.api.storage.rbac;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Authorize {
	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * Type-level check: for siteId 5, type "disk" and READ, the path ends in "site.all.disk:5" and
	 * the permission name is "disk.view".
	 */
	public boolean hasPermission(Permission permission, long siteId,
			String storageType) {
		return hasPermission(Path.getStoragePath(siteId, storageType),
				storageType + permission.toString());
	}

	/**
	 * Storage-level check: the same example with storageId "9" gives a path ending in
	 * "site.all.disk:5/disk:9".
	 */
	public boolean hasPermission(Permission permission, long siteId,
			String storageType, String storageId) {
		return hasPermission(
				Path.getStoragePath(siteId, storageType, storageId),
				storageType + permission.toString());
	}

	/**
	 * Raw form: the path and permission name pass through unchanged, since toString on a String
	 * returns that same string.
	 */
	public boolean hasPermission(String path, String permission) {
		return authorizationLib.hasPermission(path, permission.toString());
	}

	/**
	 * The path is used exactly as the caller built it, so the caller decides whether the check is
	 * at type level or storage level.
	 */
	public void assertStorage(Permission permission, String path,
			String storageType) {
		authorizationLib.assertPermission(path, storageType
				+ permission.toString());
	}

	public void assertStorage(Permission permission, long siteId,
			String storageType) {
		authorizationLib.assertPermission(
				Path.getStoragePath(siteId, storageType), storageType
						+ permission.toString());
	}

	public void assertStorage(Permission permission, long siteId,
			String storageType, String storageId) {
		authorizationLib.assertPermission(
				Path.getStoragePath(siteId, storageType, storageId),
				storageType + permission.toString());
	}

	/**
	 * Grants view, deregister and edit, but not register, on the storage's own path. siteId must
	 * parse as a long, or Long.valueOf throws NumberFormatException.
	 */
	public void giveOwnershipPermissions(Storage storage) {
		authorizationLib.givePermissionsToCurrentPrincipal(Path.getStoragePath(
				Long.valueOf(storage.getSiteId()), storage.getStorageType(),
				storage.getId()), Permission.newStoragePermissions(storage
				.getStorageType()));
	}

	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	/**
	 * Asserts at type level, with no storage id in the path, while hasPermission(Storage,
	 * Permission) checks the storage's own path. A non-numeric siteId makes parseLong throw
	 * NumberFormatException.
	 */
	public void assertPermission(Storage storage, Permission permission) {
		authorizationLib.assertPermission(
				Path.getStoragePath(Long.parseLong(storage.getSiteId()),
						storage.getStorageType()), storage.getStorageType()
						+ permission.toString());
	}

	public boolean hasPermission(Storage storage, Permission permission) {
		return hasPermission(permission, Long.parseLong(storage.getSiteId()),
				storage.getStorageType(), storage.getId());
	}
}
