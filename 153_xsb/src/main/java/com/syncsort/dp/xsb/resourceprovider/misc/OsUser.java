package com.syncsort.dp.xsb.resourceprovider.misc;

/** The operating-system user of a server: the identity user's href and its name. */
public class OsUser {

	private String href;
	private String username;
	private String userId;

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

	/** The identity user's id. */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
