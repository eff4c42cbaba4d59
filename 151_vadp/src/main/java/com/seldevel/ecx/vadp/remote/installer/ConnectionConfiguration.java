/*
 * Mutable holder for a remote target's host address, credentials, deploy directory and host key
 * details. Each setter returns the same instance so calls can be chained, as in new
 * ConnectionConfiguration().setHostAddress(h).setUsername(u). Fields start as null and nothing
 * here checks them.
 */
package com.seldevel.ecx.vadp.remote.installer;

/**
 * Connection settings for a remote installation target.
 */
public class ConnectionConfiguration {

	private String hostAddress;
	private String username;
	private String password;
	private String deployDirectory;
	/**
	 * keyType, keyFingerprint and key are copied by ExecutorConnectionConfigurationMapper into
	 * GUEST_PUB_KEY_TYPE, GUEST_PUB_KEY_FINGERPRINT and GUEST_PUB_KEY.
	 */
	private String keyType;
	private String keyFingerprint;
	private String key;

	public String getHostAddress() {
		return hostAddress;
	}

	public ConnectionConfiguration setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public ConnectionConfiguration setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public ConnectionConfiguration setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getDeployDirectory() {
		return deployDirectory;
	}

	public ConnectionConfiguration setDeployDirectory(String deployDirectory) {
		this.deployDirectory = deployDirectory;
		return this;
	}

	public String getKeyType() {
		return keyType;
	}

	public ConnectionConfiguration setKeyType(String keyType) {
		this.keyType = keyType;
		return this;
	}

	public String getKeyFingerprint() {
		return keyFingerprint;
	}

	public ConnectionConfiguration setKeyFingerprint(String keyFingerprint) {
		this.keyFingerprint = keyFingerprint;
		return this;
	}

	public String getKey() {
		return key;
	}

	public ConnectionConfiguration setKey(String key) {
		this.key = key;
		return this;
	}
}
