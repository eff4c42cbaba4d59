package com.seldevel.ecx.vadp.common.domain.security;

import com.seldevel.ecx.vadp.common.domain.Vadp;

/**
 * An object responsible for asserting a {@link Permission} has been granted.
 * 
 */
public interface Authorizer {
	/**
	 * Asserts whether a {@link Permission} has been granted.
	 */
	void assertPermission(Permission permission, Vadp vadp);

	void assertPermission(Permission permission);

	boolean hasPermission(Permission permission);

	java.util.List<Vadp> filterRegisteredPermission(Permission permission, java.util.List<Vadp> vadps);

	void giveOwnershipPermissions(long id);
}
