/*
 * Holds a user name and a password, both set once in the constructor and never changed afterwards.
 */
package com.syncsort.dp.xsb.commons.auth;

/** A user name and password. */
public class Credentials {

	private final String username;
	private final String password;

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
