/*
 * Produces an Auth either from a password alone or from a username and password pair.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface AuthClient {
	Auth createAuth(String password);

	Auth createAuth(String username, String password);
}
