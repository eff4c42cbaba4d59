package com.seldevel.ecx.vadp.common.domain.security;

/**
 * Permission suffixes; callers prefix them with the resource type (e.g. "vadp" + REGISTER gives
 * "vadp.register").
 */
public enum Permission {
	READ(".view"),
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
