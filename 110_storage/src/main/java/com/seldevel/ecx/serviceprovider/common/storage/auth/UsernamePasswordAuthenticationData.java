package com.seldevel.ecx.serviceprovider.common.storage.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * User name and password credentials for a storage endpoint. Both are kept as properties under
 * the names USERNAME and PASSWORD; other fields can be added as further properties.
 */
public class UsernamePasswordAuthenticationData implements AuthenticationData {

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	private final Map<String, Object> properties = new HashMap<>();

	public UsernamePasswordAuthenticationData() {
	}

	public UsernamePasswordAuthenticationData(String username, String password) {
		setUsername(username);
		setPassword(password);
	}

	public String getUsername() {
		return (String) properties.get(USERNAME);
	}

	public void setUsername(String username) {
		properties.put(USERNAME, username);
	}

	public String getPassword() {
		return (String) properties.get(PASSWORD);
	}

	public void setPassword(String password) {
		properties.put(PASSWORD, password);
	}

	@Override
	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	@Override
	public void addAllProperties(Map<String, Object> params) {
		properties.putAll(params);
	}
}
