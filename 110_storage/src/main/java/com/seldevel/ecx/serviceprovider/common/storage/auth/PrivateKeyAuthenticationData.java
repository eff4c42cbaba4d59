package com.seldevel.ecx.serviceprovider.common.storage.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * Key based credentials for a storage endpoint, kept as named properties (such as the user and
 * the private key) that the provider reads.
 */
public class PrivateKeyAuthenticationData implements AuthenticationData {

	private final Map<String, Object> properties = new HashMap<>();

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
