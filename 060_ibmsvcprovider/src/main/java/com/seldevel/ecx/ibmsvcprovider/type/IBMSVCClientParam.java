/*
 * Connection settings for an SVC client: address and credentials are fixed by the constructor,
 * plus two flags that can be switched later.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCClientParam {
	private String hostAddress;
	private String username;
	private String password;
	/**
	 * Primitive flags default to false until their setters are called.
	 */
	private boolean sshLogging;
	private boolean globalSessionManager;

	/**
	 * No setters exist for these three values, so changing the host or the login needs a new
	 * instance.
	 */
	public IBMSVCClientParam(String hostAddress, String username, String password) {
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

	public boolean getSshLogging() {
		return sshLogging;
	}

	public void setSshLogging(boolean sshLogging) {
		this.sshLogging = sshLogging;
	}

	public boolean getGlobalSessionManager() {
		return globalSessionManager;
	}

	public void setGlobalSessionManager(boolean globalSessionManager) {
		this.globalSessionManager = globalSessionManager;
	}
}
