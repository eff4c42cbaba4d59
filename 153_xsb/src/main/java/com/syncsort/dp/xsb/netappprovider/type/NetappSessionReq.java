/*
 * Holds what a session is opened with: host, user, password, an optional logical host and vserver,
 * and a string option map. The REST client reads the host, user, password and the NO_SSL,
 * PORT_NUMBER and COMMUNICATION_TIMEOUT options from it.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import java.util.Map;

/** What a session to a NetApp system is opened with: host, credentials and options (see NetappSession.Options). */
public class NetappSessionReq {

	private String vserver;
	private String host;
	private String user;
	private String password;
	private String logicalHost;
	/**
	 * May be null. The REST client then uses https, the scheme's default port and no timeout. All
	 * values are strings that the reader parses.
	 */
	private Map<String, String> options;

	public NetappSessionReq() {
	}

	/**
	 * Leaves the vserver, the logical host and the options null.
	 */
	public NetappSessionReq(String host, String user, String password) {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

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

	public String getLogicalHost() {
		return logicalHost;
	}

	public void setLogicalHost(String logicalHost) {
		this.logicalHost = logicalHost;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}
}
