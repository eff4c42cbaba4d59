package com.syncsort.dp.xsb.commons.permissions;

/** Access-control paths of users. */
public final class UserPermissions {

	private UserPermissions() {
	}

	/** RBAC path of a user, e.g. "root:0/user:0/user:5". */
	public static String getRbacPath(long userId) {
		return "root:0/user:0/user:" + userId;
	}
}
