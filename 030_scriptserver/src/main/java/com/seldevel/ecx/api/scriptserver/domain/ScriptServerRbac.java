/*
 * Wraps AuthorizationLib to check and grant script-server permissions on RBAC paths. Type-wide
 * checks use the fixed path "root:0/scriptserver.all:0", and per-server checks put the server id
 * into SCRIPTSERVER_PATH_FMT. Overloads that take an array pass as soon as any one permission is
 * held. The two filterPermission methods keep only the provider entries on which the current user
 * holds a permission. authorizationLib is set only through Spring injection, so an instance
 * created with new has no library to call.
 */
package com.seldevel.ecx.api.scriptserver.domain;

import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ScriptServerRbac {

	public static final String RESTYPE = "script";

	private static final Logger logger = LoggerFactory.getLogger(ScriptServerRbac.class);

	public static final String PERM_REGISTER = "scriptserver.register";
	public static final String PERM_VIEW = "scriptserver.view";
	public static final String PERM_EDIT = "scriptserver.edit";
	/**
	 * PERM_DELETE and PERM_DEREGISTER hold the same string, so a check with either constant tests
	 * the same permission.
	 */
	public static final String PERM_DELETE = "scriptserver.deregister";
	public static final String PERM_DEREGISTER = "scriptserver.deregister";

	public static final String PERM_LIMITEDVIEW = "system.limitedview";

	// ...and their rbac paths

	//parent path for scripts
	public static final String SCRIPT_PARENT_PATH_FMT = "root:0"; 
	public static final String SCRIPTSERVER_TYPE_PATH_FMT = "root:0/scriptserver.all:0";
	/**
	 * The pattern "{0,number,#}" writes the id as a plain integer with no grouping, so id 1234567
	 * gives "root:0/scriptserver.all:0/scriptserver:1234567" rather than "1,234,567".
	 */
	public static final String SCRIPTSERVER_PATH_FMT = "root:0/scriptserver.all:0/scriptserver:{0,number,#}";

	@Autowired
	private AuthorizationLib authorizationLib;

	public static String getRbacPath(Long scriptServerId) {
		return MessageFormat.format(SCRIPTSERVER_PATH_FMT, scriptServerId);
	}

	/**
	 * Long.valueOf throws NumberFormatException for an id that is not numeric, such as "abc".
	 */
	public String getRbacPath(String appServerId){
		return getRbacPath(Long.valueOf(appServerId));
	}
	public void assertRegisterPermission() {
		// Registration is checked on the type-wide path because the new server has no id yet.
		authorizationLib.assertPermission(SCRIPTSERVER_TYPE_PATH_FMT, PERM_REGISTER);
	}

	public void assertPermission(String permission) {
		authorizationLib.assertPermission(SCRIPTSERVER_TYPE_PATH_FMT, permission);
	}

	public void assertPermission(Long scriptServerId, String permission) {
		// Per-server checks use the path built from the id, so permission on one server does not
		// carry over to another through this call.
		authorizationLib.assertPermission(getRbacPath(scriptServerId), permission);
	}


	public void assertPermission(ScriptServer scriptServer, String permission) {
		authorizationLib.assertPermission(getRbacPath(scriptServer.getId()), permission);
	}

	/**
	 * set view, modify and delete permissions to calling user
	 * 
	 * @param scriptServerId
	 */
	public void giveOwnershipPermissions(Long scriptServerId) {
		// The caller gets view, edit and deregister on the new server's path, which are the same
		// permissions that read, update and delete assert.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(scriptServerId), new String[]{PERM_VIEW,PERM_EDIT,PERM_DEREGISTER});
	}

	public void giveOwnershipPermissions(ScriptServer scriptServer) {
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(scriptServer.getId()), new String[]{PERM_VIEW,PERM_EDIT,PERM_DEREGISTER});		
	}

	public boolean hasPermission(String permission) {
		// Unlike assertPermission, this returns false instead of throwing when the permission is
		// missing.
		boolean bResult = authorizationLib.hasPermission(SCRIPTSERVER_TYPE_PATH_FMT, permission);
		return bResult;
	}

	public boolean hasPermission(Long scriptServerId, String permission) {
		boolean bResult = authorizationLib.hasPermission(getRbacPath(scriptServerId), permission);
		return bResult;
	}

	public boolean hasPermission(ScriptServer scriptServer, String permission) {
		boolean bResult = authorizationLib.hasPermission(getRbacPath(scriptServer.getId()), permission);
		return bResult;
	}

	public boolean hasPermission(String rbacPath, String permission) {
		return authorizationLib.hasPermission(rbacPath, permission);
	}

	/**
	 * Stops at the first permission held; an empty array returns false.
	 */
	public boolean hasPermission(String rbacPath, String[] permissions) {
		for (String perm : permissions) {
			if (hasPermission(rbacPath, perm)) {
				return true;
			}
		}
		return false;
	}

	public void assertPermission(String rbacPath, String permission) {
		authorizationLib.assertPermission(rbacPath, permission);
	}

	/**
	 * Any one permission is enough. If the array is empty, or none of its permissions is held,
	 * XSBAuthorizationException is thrown.
	 */
	public void assertPermission(String rbacPath, String[] permissions) {
		for (String perm : permissions) {
			if (hasPermission(rbacPath, perm)) {
				return;
			}
		}
		throw new XSBAuthorizationException();
	}


	/**
	 * 
	 * Filters resource providers down to those on which the current user has at least one of
	 * the limited view, create, delete, edit or view permissions.
	 *
	 * @param providerInfos
	 * @param scriptServerId
	 * @return resource providers the current user may access
	 */
	public List<ResourceProviderInfo> filterPermission(List<ResourceProviderInfo> providerInfos, Long scriptServerId) {
		// A provider is added at most once, because the inner loop breaks at the first permission
		// that matches.
		List<ResourceProviderInfo> retVal = new ArrayList<ResourceProviderInfo>();

		for (ResourceProviderInfo info : providerInfos) {

			String[] permissions = getPermissionsForProviders(info);

			for(String permission : permissions){
				// The provider builds its own RBAC path from the script server id in string form,
				// so every provider is checked against the same server.
				if (this.hasPermission(info.getRbacPath(scriptServerId.toString()), permission)) {
					retVal.add(info);
					break;
				}
			}
		}

		return retVal;
	}

	private String[] getPermissionsForProviders(ResourceProviderInfo info){
		// replaceAll treats ".edit" as a regular expression in which "." matches any character.
		// "scriptserver.edit" becomes "scriptserver.view".
		String viewpermission = info.getEditPermissionString().replaceAll(".edit", ".view"); 

		// Candidates are tried in this order, so limited view is tested first. Any single match
		// admits the provider.
		String[] permissions = {
				PERM_LIMITEDVIEW, 
				info.getCreatePermissionString(),
				info.getDeletePermissionString(), 
				info.getEditPermissionString(),
				viewpermission
		};
		return permissions;
	}


	/*
	 * This function iterates the enlisted items for a provider and returns back the items
	 * on which the current user has the given permission
	 */
	public List<ResourceProviderInfo.Enlisted> filterPermission(ResourceProviderInfo provider, String permission, Long scriptServerId) {
		List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<ResourceProviderInfo.Enlisted>();

		for (ResourceProviderInfo.Enlisted e : provider.getEnlisted()) {
			// Each enlisted item gets its own path from the provider and the server id. Only the
			// one given permission is tested.
			if (this.hasPermission(provider.getRbacPath(e, scriptServerId.toString()), permission)) {
				retVal.add(e);
			}
		}

		return retVal;
	}

}
