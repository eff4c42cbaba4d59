package com.seldevel.ecx.api.script.domain;

import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ScriptRbac {

	public final static String RESTYPE = "script";
	private static final Logger logger = LoggerFactory.getLogger(ScriptRbac.class);

	public static final String PERM_CREATE = RESTYPE+".create";
	public static final String PERM_VIEW = RESTYPE+".view";
	public static final String PERM_EDIT = RESTYPE+".edit";
	public static final String PERM_DELETE = RESTYPE+".delete";

	public static final String PERM_LIMITEDVIEW = "system.limitedview";

	@Autowired
	private AuthorizationLib authorizationLib;

	public static String getRbacPath(Long scriptId) {
		// Expected return value:
		// root:0/script:0/script:50
		return MessageFormat.format("root:0/" + RESTYPE + ":0/" + RESTYPE + ":{0,number,#}", scriptId);
	}

	public void assertPermission(String permission) {
		authorizationLib.assertPermission(getRbacPath(null), permission);
	}
	
	public void assertPermission(Long scriptId, String permission) {
		authorizationLib.assertPermission(getRbacPath(scriptId), permission);
	}

	/**
	 * Gives view, edit and delete permissions on the script to the current principal
	 * @param scriptId existing script id
	 */
	public  void giveOwnershipPermissions(Long scriptId) {
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(scriptId),
				new String[] {PERM_VIEW, PERM_EDIT, PERM_DELETE});
	}

	/**
	 * Returns true if the current principal or user has the desired permission on the root
	 * resource.
	 */
	public boolean hasPermission(String permission) {
		boolean bResult = authorizationLib.hasPermission(getRbacPath(null), permission);
		return bResult;
	}

	/**
	 * Returns true if the current principal or user has the desired permission on the resource
	 * specified by the script id.
	 */
	public boolean hasPermission(Long scriptId, String permission){
		boolean bResult = authorizationLib.hasPermission(getRbacPath(scriptId), permission);
		return bResult;
	}

	/**
	 * Returns true if the current principal or user has the desired permission on the resource
	 * specified by the path.
	 */
	public boolean hasPermission(String rbacPath, String permission){
		return authorizationLib.hasPermission(rbacPath, permission);
	}

	/**
	 * Returns true if the current principal or user has the any permission from the desired list on the resource
	 * specified by the path.
	 */

	public boolean hasPermission(String rbacPath, String[] permissions) {
		for(String perm: permissions) {
			if(hasPermission(rbacPath,perm)){
				return true;
			}
		}
		return false;
	}


	/**
	 * Throws an XSBAuthorizationException if the current principal or user does NOT have the
	 * specified permission for the resource specified by the path.
	 */
	public void assertPermission(String rbacPath, String permission) {
		authorizationLib.assertPermission(rbacPath, permission);
	}

	/**
	 * Throws an XSBAuthorizationException if the current principal or user does NOT have any of the
	 * specified permission from the list for the resource specified by the path.
	 */
	public void assertPermission(String rbacPath, String[] permissions){
		for(String perm: permissions) {
			if(hasPermission(rbacPath,perm)){
				return;
			}
		}
		throw new XSBAuthorizationException();
	}


	/**
	 * Filters a list of ResourceProviderInfos, returning a list with just the providers that the
	 * current principal has the right permission for.
	 */
	public List<ResourceProviderInfo> filterPermission(List<ResourceProviderInfo> providerInfos, Long scriptId) {
		List<ResourceProviderInfo> retVal = new ArrayList<ResourceProviderInfo>();
		for(ResourceProviderInfo info: providerInfos) {
			String[] permissions = getPermissionsForProviders(info);
			for(String permission: permissions) {
				if (hasPermission(info.getRbacPath(scriptId.toString()), permission)) {
					retVal.add(info);
					break;
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns list of permissions for given provider
	 */
	private String[] getPermissionsForProviders(ResourceProviderInfo info){
		String viewpermission = info.getEditPermissionString().replaceAll(".edit", ".view");
		return new String[] {PERM_LIMITEDVIEW, info.getCreatePermissionString(), info.getDeletePermissionString(), info.getEditPermissionString(),viewpermission};
	}

	/**
	 * Filters the list of Enlisted countables, for a list of countables of a particular type
	 * (provider), returning a list with just the resources that the current principal has the
	 * right permission for.
	 */
	public List<com.syncsort.dp.xsb.service.commons.ResourceProviderInfo.Enlisted> filterPermission(
			ResourceProviderInfo provider,
			String permission,
			Long scriptId) {
		List<ResourceProviderInfo.Enlisted> retVal = new ArrayList<ResourceProviderInfo.Enlisted>();
		for(ResourceProviderInfo.Enlisted e: provider.getEnlisted()) {
			if (hasPermission(provider.getRbacPath(e,scriptId.toString()), permission)) {
				retVal.add(e);
			}
		}
		return retVal;
	}
}
