/*
 * Maps each permission to the string sent to the authorization library, and toString returns that
 * string, which is why callers pass permission.toString().
 */
package com.seldevel.ecx.api.ibmfcm.rbac;

public enum Permission {
	
	READ("ibmfcm.view"),
	DELETE("ibmfcm.deregister"),
	CREATE("ibmfcm.register"),
	UPDATE("ibmfcm.edit"),
	LIMITED("system.limitedview");
	
	private String permissionString;
	
	private Permission(String permissionString) {
		this.permissionString = permissionString;
	}
	
	/**
	 * The set granted on a node: view, deregister and edit, but not register or limited view.
	 */
	public static String[] entityPermissions() {
		return new String[] {READ.toString(), DELETE.toString(), UPDATE.toString()};
	}

	@Override
	public String toString() {
		return permissionString;
	}

}
