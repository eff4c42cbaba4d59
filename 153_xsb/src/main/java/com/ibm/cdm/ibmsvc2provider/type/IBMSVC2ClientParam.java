package com.ibm.cdm.ibmsvc2provider.type;

/** Where and as whom a second-generation (FlashCopy 2.0) IBM Spectrum Virtualize array is reached. */
public class IBMSVC2ClientParam {
	private final String hostAddress;
	private final String username;
	private final String password;

	public IBMSVC2ClientParam(String hostAddress, String username, String password) {
		this.hostAddress = hostAddress;
		this.username = username;
		this.password = password;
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
}
