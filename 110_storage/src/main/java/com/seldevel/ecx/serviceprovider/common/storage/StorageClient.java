package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider's open connection to a storage, as handed out by StorageProvider.createClient(). It
 * carries the provider's own connection object (callers cast it to the provider's type), the
 * system info read when the client was made, and any further values the provider keeps by name.
 */
public class StorageClient {

	private final Object connection;

	private StorageSystemInfo systemInfo;

	private final Map<String, Object> properties = new HashMap<>();

	public StorageClient(Object connection) {
		this.connection = connection;
	}

	public Object getConnection() {
		return connection;
	}

	public StorageSystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(StorageSystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * Null for a name never added.
	 */
	public Object getProperty(String name) {
		return properties.get(name);
	}
}
