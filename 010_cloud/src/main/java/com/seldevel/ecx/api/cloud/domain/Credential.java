package com.seldevel.ecx.api.cloud.domain;

/**
 * The user (access key) and password (secret key) a cloud provider is logged in with.
 */
public class Credential {
	private String user;
	private String password;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
