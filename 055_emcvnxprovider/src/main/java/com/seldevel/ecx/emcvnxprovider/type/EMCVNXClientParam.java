/*
 * Plain mutable holder for the three values needed to reach an array: a caller either passes all
 * three to the constructor or builds an empty instance and fills it through the setters.
 */
package com.seldevel.ecx.emcvnxprovider.type;


/**
 * Address and credentials for opening a connection to an array.
 */
public class EMCVNXClientParam {

	private String hostAddress;
	private String username;
	private String password;

	/**
	 * Leaves all three fields null until the setters run.
	 */
	public EMCVNXClientParam() {
	}

	public EMCVNXClientParam(String hostAddress, String username, String password) {
		this.hostAddress = hostAddress;
		this.username = username;
		this.password = password;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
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
