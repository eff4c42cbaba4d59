/*
 * Builds RBAC paths for storage profiles and checks or grants permissions on them through
 * AuthorizationLib. Paths nest root, the storage profile collection, a profile type and a profile
 * id. The collection-level path backs hasPermissionStorageProfile, and hasPermissionRbacPath takes
 * any caller-built path. Assert methods throw on denial, while each hasPermission variant turns an
 * XSBAuthorizationException into false. An id alone is resolved to a path by reading the profile
 * through StorageProfileStore.
 */
package com.seldevel.ecx.api.spec.domain;

import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StorageProfileRBAC {

	public static final String PERM_CREATE = "storageprofile.create";
	public static final String PERM_VIEW = "storageprofile.view";
	public static final String PERM_EDIT = "storageprofile.edit";
	public static final String PERM_DELETE = "storageprofile.delete";

	@Autowired
	private AuthorizationLib authorizationLib;
	@Autowired
	private StorageProfileStore storageProfileStore;

	public String getRbacPath() {
		// Collection-level path with no type or id segment.
		return "root:0/storageprofile:0";
	}

	private String getRbacPath(String storageProfileType, long storageProfileId) {
		// The # number pattern keeps ids free of grouping separators, so type "nfs" and id 1500
		// give ".../storageprofiletype:nfs/storageprofile:1500", not "1,500".
		return MessageFormat.format("root:0/storageprofile:0/storageprofiletype:{0}/storageprofile:{1,number,#}", storageProfileType, storageProfileId);
	}

	private String getRbacPath(StorageProfile storageProfile) {
		return getRbacPath(storageProfile.getType(), Integer.valueOf(storageProfile.getId()));
	}

	public String getStorageProfileTypeRbacPath(String storageProfileType) {
		return MessageFormat.format("root:0/storageprofile:0/storageprofiletype:{0}", storageProfileType);
	}

	public String getRbacPath(String storageProfileId) {
		// The path needs the stored type, so a bare profile id costs a store read before any
		// check.
		StorageProfile storageprofile = storageProfileStore.read(storageProfileId);
		return getRbacPath(storageprofile);
	}

	private String getRbacPath(StorageProfileDTO storageProfileDTO) {
		return getRbacPath(storageProfileDTO.getType(), storageProfileDTO.getId());
	}

	public void assertPermission(StorageProfile storageprofile, String permission) {
		authorizationLib.assertPermission(getRbacPath(storageprofile), permission);
	}

	public void assertPermission(String storageProfileType, String permission) {
		authorizationLib.assertPermission(getStorageProfileTypeRbacPath(storageProfileType), permission);
	}

	public void assertPermission(StorageProfileDTO storageProfileDTO, String permission) {
		authorizationLib.assertPermission(getRbacPath(storageProfileDTO), permission);
	}

	/**
	 * Checks a permission on the root storage profile RBAC path
	 * 
	 * @param permission
	 */
	public boolean hasPermissionStorageProfile(String permission) {
		try {
			// Denial at collection level returns false; other exceptions still propagate.
			authorizationLib.assertPermission(getRbacPath(), permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	/**
	 * hasPermissionRbacPath checks a permission with an specific RBAC path
	 * 
	 * @param rbacPath
	 * @param permission
	 */
	public boolean hasPermissionRbacPath(String rbacPath, String permission) {
		try {
			// The path is used exactly as given, with no check of its form.
			authorizationLib.assertPermission(rbacPath, permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	public boolean hasPermission(String storageProfileId, String permission) {
		try {
			// An XSBAuthorizationException thrown while reading the profile to build the path also
			// yields false, since that read sits inside the try.
			authorizationLib.assertPermission(getRbacPath(storageProfileId), permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	public boolean hasPermission(StorageProfileDTO storageProfileDto, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(storageProfileDto), permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	public boolean hasPermission(StorageProfile storageProfile, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(storageProfile), permission);
			return true;
		}
		catch (XSBAuthorizationException e) {
			return false;
		}
	}

	public void giveOwnershipPermissions(StorageProfile storageProfile) {
		// Grants VIEW, EDIT and DELETE to the current principal on the instance path; CREATE is
		// not granted.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(storageProfile), new String[] { PERM_VIEW, PERM_EDIT, PERM_DELETE });
	}
}
