/*
 * Mutable holder of an installer command's target host, login and host key. toConnectionParameters
 * copies every field, plus a deploy directory given only by the caller, into a new
 * ConnectionConfiguration on each call, and getPublicKey builds a new PublicKey from the three key
 * fields.
 */
package com.seldevel.ecx.vadp.remote.installer;

import com.seldevel.ecx.vadp.common.domain.key.PublicKey;

/**
 * The host an installer command runs on and the credentials and host key to reach it.
 */
public class InstallerEndpoint {

	private String hostAddress;
	private String username;
	private String password;
	private String keyType;
	private String keyFingerprint;
	private String key;

	/**
	 * Strings are immutable, so setter calls made afterwards on this endpoint do not change a
	 * configuration already built.
	 */
	public ConnectionConfiguration toConnectionParameters(String deployDirectory) {
		return new ConnectionConfiguration().setHostAddress(hostAddress).setUsername(username).setPassword(password)
				.setDeployDirectory(deployDirectory).setKeyType(keyType).setKeyFingerprint(keyFingerprint).setKey(key);
	}

	/**
	 * The key fields are passed as they stand, nulls included.
	 */
	public PublicKey getPublicKey() {
		return new PublicKey(keyType, keyFingerprint, key);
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

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getKeyFingerprint() {
		return keyFingerprint;
	}

	public void setKeyFingerprint(String keyFingerprint) {
		this.keyFingerprint = keyFingerprint;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Password and key fields are left out, so the text shows only host and user.
	 */
	@Override
	public String toString() {
		return "InstallerEndpoint [hostAddress=" + hostAddress + ", username=" + username + "]";
	}
}
