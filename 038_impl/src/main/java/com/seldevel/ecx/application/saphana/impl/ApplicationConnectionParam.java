/*
 * Immutable holder of a host address, port, username and password; the values are fixed by a
 * constructor and only read afterwards through getters.
 */
package com.seldevel.ecx.application.saphana.impl;

/**
 * Connection parameters holding plain strings instead of credential objects.
 */

public class ApplicationConnectionParam {
	private final String hostAddress;
	private final String username;
	private final String password;
	private final Integer port;
	
	/**
	 * The no-argument form leaves every string empty and the port null, so callers must tolerate a
	 * missing port.
	 */
	public ApplicationConnectionParam() {
		hostAddress = "";
		username = "";
		password = "";
		port = null;
	}
	
	public ApplicationConnectionParam(String hostAddress, Integer port, String username, String password) {
		this.hostAddress = hostAddress;
		this.username = username;
		this.password = password;
		this.port = port;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public Integer getPort() {
		return port;
	}
}
