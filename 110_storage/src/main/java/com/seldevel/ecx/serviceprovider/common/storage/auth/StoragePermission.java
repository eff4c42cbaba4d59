/*
 * Maps storage permission kinds to the suffixes that are appended to a storage type name to build
 * permission strings.
 */
package com.seldevel.ecx.serviceprovider.common.storage.auth;

public enum StoragePermission {
	READ(".view"),
	DEREGISTER(".deregister"),
	REGISTER(".register"),
	UPDATE(".edit"),
	OPTIONS(".options");

	private String permissionString;
	 
	StoragePermission(String permissionString) {
		this.permissionString = permissionString;
	}
	
	/**
	 * Example: "storage" gives storage.view, storage.deregister, storage.edit and storage.options,
	 * in that order; REGISTER is not among the four entries.
	 */
	public static String[] newStoragePermissions(String storageType) {
		return new String[] {
				storageType + READ.toString(), 
				storageType + DEREGISTER.toString(), 
				storageType + UPDATE.toString(),
				storageType + OPTIONS.toString()
		};
	}
	
	@Override
	public String toString() {
		return this.permissionString;
	}
}
