package com.syncsort.dp.xsb.resourceprovider.misc;

/** The operating-system user of a server: the identity user's href and its name. */
public class OsUser {

	private String href;
	private String username;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
