/*
 * Carries the parameters VsphereClient.CreateSession needs to log in to a vCenter: host, port,
 * credentials, SSL flag, logical name, catalog id and options. Every field has a plain getter and
 * setter, with no checks.
 */
package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import java.util.Map;

/**
 * What a vCenter session is opened with: address, port (as text), credentials, whether to use SSL,
 * the vCenter's name and catalog id, and options by VsphereSession.Options name.
 */
public class VsphereSessionReq {
	private String host;
	/**
	 * Kept as text and joined into the SDK URL as given, without being parsed.
	 */
	private String port;
	private String user;
	private String password;
	private String logicalHost;
	/**
	 * A primitive boolean that defaults to false, which gives an http URL.
	 */
	private boolean ssl;
	private String hostIdInCatalog;
	/**
	 * Keyed by VsphereSession.Options names, such as "COMMUNICATION_TIMEOUT". It may be null;
	 * CreateSession checks for that.
	 */
	private Map<String, String> options;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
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

	public boolean isSSL() {
		return ssl;
	}

	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	public String getHostIdInCatalog() {
		return hostIdInCatalog;
	}

	public void setHostIdInCatalog(String hostIdInCatalog) {
		this.hostIdInCatalog = hostIdInCatalog;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}
