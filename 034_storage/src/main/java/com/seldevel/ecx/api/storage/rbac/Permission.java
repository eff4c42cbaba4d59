/*
 * Storage permission suffixes, appended to a storage type to form the permission names.
 */
package com.seldevel.ecx.api.storage.rbac;

public enum Permission {
	READ(".view"),
	DEREGISTER(".deregister"),
	REGISTER(".register"),
	UPDATE(".edit");
	
	private String permissionString;
	
	private Permission(String permissionString) {
		this.permissionString = permissionString;
	}
	
	/**
	 * toString returns the suffix, so type "disk" gives "disk.view", "disk.deregister" and
	 * "disk.edit". REGISTER is left out.
	 */
	public static String[] newStoragePermissions(String storageType) {
		return new String[] { storageType + READ,
				              storageType + DEREGISTER,
				              storageType + UPDATE};
	}
	
	@Override
	public String toString() {
		return permissionString;
	}
}
