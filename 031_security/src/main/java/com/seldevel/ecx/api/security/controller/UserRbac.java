package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.commons.permissions.UserPermissions;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// RBAC wrapper class for Rbac operations
@Component
public class UserRbac {
	//RESTYPE is a constant that defines the Resource type
	public static final String RESTYPE = "user";

	//USER_PARENT defines the parent and its resource ID (the parent of all user entries)
	public static final String USER_PARENT = RESTYPE+":0";

	//Permissions for this resource types
	public static final String PERM_CREATE = "user.create";
	public static final String PERM_VIEW = RESTYPE+".view";
	public static final String PERM_EDIT = RESTYPE+".edit";
	public static final String PERM_DELETE = RESTYPE+".delete";
	
	/**
	 * Templates whose {0} takes a resource type; RES_REGISTER with "storage" gives
	 * "storage.register".
	 */
	public static final String RES_VIEW = "{0}.view";
	public static final String RES_RUN = "{0}.run";
	public static final String RES_REGISTER = "{0}.register";
	
	//ROOT is the root of all rbac paths
	public static final String ROOT = "root:0";
	
	public static final String POLICY = "policy";
			
	@Autowired private AuthorizationLib authorizationLib;
	
	// Utility method to build the rbac path to the particular resource
	public static String getRbacPath(String userId){
		// The id is formatted as text, so "5" gives "root:0/user:0/user:5" with no number
		// formatting applied.
		return MessageFormat.format(ROOT+"/"+USER_PARENT+"/"+RESTYPE+":{0}", userId);	
	}
	
	// Utility method to build the rbac path to the particular resource
	public static String getRbacPath(UserDTO user){
		return UserPermissions.getRbacPath(user.getId());
	}
		
	/**
	 * Start user permissions checks (has permission means returning true and false)
	 * */
	public boolean hasPermission(UserDTO user, String permission){
		return authorizationLib.hasPermission(getRbacPath(user), permission);
	}

	public boolean hasPermission(String userId, String permission){
		return authorizationLib.hasPermission(getRbacPath(userId), permission);
	}

	/**
	 * Start user assert permissions checks
	 * */
	public void assertPermission(UserDTO user, String permission){
		authorizationLib.assertPermission(getRbacPath(user), permission);
	}
	
	public void assertPermission(String userId, String permission){
		authorizationLib.assertPermission(getRbacPath(userId), permission);
	}
	
	/**
	 * Special permission for create user 
	 * */
	public void assertCreatePermission(){
		// Creation is checked on the shared parent "user:0" because the new user has no id or path
		// of its own yet.
		authorizationLib.assertPermission(USER_PARENT, PERM_CREATE);
	}
	
	public boolean hasCreatePermission(){
		return authorizationLib.hasPermission(USER_PARENT, PERM_CREATE);
	}
	
	/**
	 * Grants register permissions on all sites to users holding the storage (996) or hypervisor (997) admin roles
	 * */
	public void adjustPermissions(long userId, Set<String> roleIds){
		// A role id that is not a number throws NumberFormatException part-way through, and any
		// grants already made for earlier roles stay in place.
		for(String role : roleIds){
			Long rId = Long.parseLong(role);
			if(rId==996L)
				authorizationLib.givePermissionsToPrincipal(userId, "root:0/site:0/site:1000/site.all.storage:1000", 
						new String[] { MessageFormat.format(RES_REGISTER, "storage")});
			
			if(rId==997L)
				authorizationLib.givePermissionsToPrincipal(userId, "root:0/site:0/site:1000/site.all.hypervisor:1000", 
						new String[] { MessageFormat.format(RES_REGISTER, "hypervisor")});
		}
	}
	
	/**
	 * USER is allowed to operate themselves
	 * */
	public void giveOwnershipPermissions(long userId){
	    // The id is turned into a String first so MessageFormat prints 1234 as "1234" and not as a
	    // grouped number like "1,234". The caller gets view, edit and delete on the new user
	    // before the user gets view on itself.
	    authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(String.valueOf(userId)), 
				new String[] {PERM_VIEW, PERM_EDIT, PERM_DELETE} );
		
		//Make the user view itself
    	authorizationLib.givePermissionsToPrincipal(userId, getRbacPath(String.valueOf(userId)), 
    			 new String[] {PERM_VIEW});
	    
	}
}
