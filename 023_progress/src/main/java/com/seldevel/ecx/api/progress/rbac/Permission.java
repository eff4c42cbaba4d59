/*
 * Each constant's toString returns its suffix rather than its name, so UPDATE prints as ".edit".
 */
package com.seldevel.ecx.api.progress.rbac;

/**
 * Permission suffixes; ResourceProviderInfoImpl prefixes them with "progress".
 */
public enum Permission {
	DEREGISTER(".deregister"),
	REGISTER(".register"),
	UPDATE(".edit");

	private String permissionString;

	private Permission(String permissionString) {
		this.permissionString = permissionString;
	}

	@Override
	public String toString() {
		return permissionString;
	}
}
