package com.seldevel.ecx.purestorageprovider.type;

/**
 * Where and as whom to connect to an array: a given API token is used as it is, else one is made
 * from the user name and password.
 */
public class PureClientParam {
	private String hostAddress;
	private String username;
	private String password;
	private String api_token;

	public PureClientParam() {
	}

	public PureClientParam(String hostAddress, String username, String password) {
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

	public String getApi_token() {
		return api_token;
	}

	public void setApi_token(String api_token) {
		this.api_token = api_token;
	}
}
