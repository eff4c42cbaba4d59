package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.Map;

/**
 * What a provider reports about a storage at registration: the host's unique id, its name, and
 * provider properties (such as SSH keys) that are saved with the registration.
 */
public class StorageMetadata {

	private String hostId;

	private String hostName;

	private Map<String, Object> properties;

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
