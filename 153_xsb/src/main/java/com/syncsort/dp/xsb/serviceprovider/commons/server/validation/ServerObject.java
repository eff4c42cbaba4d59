/*
 * A mutable bean filled through setters; ServerConfig reads four of its values: the host address
 * and port for the connection attempt, the server type and address in its error messages, and the
 * name when the address is missing.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.server.validation;

import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

/**
 * A server being registered (application, script or VE server): where it is and how to log in to it,
 * as the server validation needs it.
 */
public class ServerObject {

	private boolean catalogEligible;
	/**
	 * Null or blank makes ServerConfig.validate throw before any connection is tried.
	 */
	private String hostAddress;
	private String id;
	private String name;
	private String osType;
	/**
	 * Null, zero or negative makes ServerConfig skip the port check, so such a server passes on
	 * its address alone.
	 */
	private Integer portNumber;
	/**
	 * Appears only in error text, e.g. type "vm", address "h1" and port 22 give "Connection to vm
	 * h1:22 refused".
	 */
	private String serverType;
	private boolean useKeyAuthentication;
	private OsUser osuser;
	private OsKey oskey;

	public void setCatalogEligible(boolean catalogEligible) {
		this.catalogEligible = catalogEligible;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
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

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public Integer getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public void setUseKeyAuthentication(boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public void setOsuser(OsUser osuser) {
		this.osuser = osuser;
	}

	public void setOskey(OsKey oskey) {
		this.oskey = oskey;
	}
}
