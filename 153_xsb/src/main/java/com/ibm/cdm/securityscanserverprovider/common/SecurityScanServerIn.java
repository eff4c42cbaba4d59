package com.ibm.cdm.securityscanserverprovider.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * What a security scan server was registered with (the record's "server_in"): its registration properties, among
 * them the address and the credentials the server is reached with, which travel with the properties.
 */
public abstract class SecurityScanServerIn {

	public static final String HOST_ADDRESS = "hostAddress";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	private Map<String, Object> regProperties = new HashMap<String, Object>();

	public Map<String, Object> getRegProperties() {
		return regProperties;
	}

	public void setRegProperties(Map<String, Object> regProperties) {
		this.regProperties = regProperties == null ? new HashMap<String, Object>() : regProperties;
	}

	@JsonIgnore
	public String getHostAddress() {
		return (String) regProperties.get(HOST_ADDRESS);
	}

	public void setHostAddress(String hostAddress) {
		regProperties.put(HOST_ADDRESS, hostAddress);
	}

	@JsonIgnore
	public String getUsername() {
		return (String) regProperties.get(USERNAME);
	}

	public void setUsername(String username) {
		regProperties.put(USERNAME, username);
	}

	@JsonIgnore
	public String getPassword() {
		return (String) regProperties.get(PASSWORD);
	}

	public void setPassword(String password) {
		regProperties.put(PASSWORD, password);
	}
}
