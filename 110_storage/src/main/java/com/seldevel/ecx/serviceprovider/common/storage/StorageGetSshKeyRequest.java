package com.seldevel.ecx.serviceprovider.common.storage;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * Request body for reading a storage's SSH host key before it is registered: where the storage is,
 * its type, and either a user link or a user name and password to connect with.
 */
public class StorageGetSshKeyRequest {

	private String hostAddress;

	private int port;

	private String storageType;

	private ObjWithHref user;

	private String username;

	private String password;

	private ObjWithHref certificate;

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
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

	public ObjWithHref getCertificate() {
		return certificate;
	}

	public void setCertificate(ObjWithHref certificate) {
		this.certificate = certificate;
	}
}
