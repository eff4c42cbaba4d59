/*
 * Holds what is needed to connect to one registered vCenter or ESXi host: id, display name,
 * address, port, login and SSL choice. VMwareVCenter keeps one of these as its registration, and
 * the class only stores values, with no checks.
 */
package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A registered vCenter or ESXi host and how to log in to it.
 */
public class VSphereNode {

	private String id;
	private String name;
	private String hostAddress;
	/**
	 * A primitive int, so an unset port reads as 0 rather than null.
	 */
	private int portNumber;
	private String username;
	private String password;
	/**
	 * A Boolean object, so it can be null as well as true or false, and readers must handle all
	 * three states.
	 */
	private Boolean sslConnection;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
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

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}
}
