/*
 * Carries the fields of an Active Directory join or leave request as a plain bean with getters and
 * setters. Nothing here checks the values.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

/**
 * Active Directory join/leave request on the vSnap "system" resource (action "adsjoin" or
 * "adsleave").
 */
public class VsnapAdsParam {
	/**
	 * action selects the operation. The domain, server and credentials are filled in by the caller
	 * and stay null when unset.
	 */
	String action;
	String domain;
	String server;
	String username;
	String password;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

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
}
