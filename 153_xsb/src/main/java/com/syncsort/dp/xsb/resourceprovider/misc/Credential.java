package com.syncsort.dp.xsb.resourceprovider.misc;

/** A user name with its (plain) password or private key, as used to log in to a resource. */
public class Credential {

	private String username;
	private String password;
	private String privateKey;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
}
