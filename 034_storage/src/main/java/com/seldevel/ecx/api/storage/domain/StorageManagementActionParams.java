package com.seldevel.ecx.api.storage.domain;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * Body of a management action (init, join or leave a domain): the domain and its server, the
 * account (as an identity link or a username and password), and the init options.
 */
public class StorageManagementActionParams {

	private String domain;
	private String server;
	private ObjWithHref user;
	private String username;
	private String password;
	private Boolean async;
	private Map<String, Object> encryption;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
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

	public Boolean getAsync() {
		return async;
	}

	public void setAsync(Boolean async) {
		this.async = async;
	}

	public Map<String, Object> getEncryption() {
		return encryption;
	}

	public void setEncryption(Map<String, Object> encryption) {
		this.encryption = encryption;
	}
}
