package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

/**
 * Where a storage is reached: host address and port, the name it was registered under, the region
 * (for cloud storages) and whether SSL is used. The descriptor it was built from, if any, stays
 * available to providers that need more of the registration (such as its certificate).
 */
public class StorageEndpointDescriptor {

	private final String hostAddress;

	private final int portNumber;

	private final String hostName;

	private final String regionName;

	private final boolean sslConnection;

	private final StorageDescriptor descriptor;

	public StorageEndpointDescriptor(String hostAddress, int portNumber) {
		this(hostAddress, portNumber, hostAddress, null, false, null);
	}

	public StorageEndpointDescriptor(String hostAddress, int portNumber, String hostName, String regionName,
			boolean sslConnection, StorageDescriptor descriptor) {
		this.hostAddress = hostAddress;
		this.portNumber = portNumber;
		this.hostName = hostName;
		this.regionName = regionName;
		this.sslConnection = sslConnection;
		this.descriptor = descriptor;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getHostName() {
		return hostName;
	}

	public String getRegionName() {
		return regionName;
	}

	public boolean isSslConnection() {
		return sslConnection;
	}

	/**
	 * Null when the endpoint was built from host and port only.
	 */
	public StorageDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * host:port, or the host alone when no port is set.
	 */
	public String getAddressString() {
		return portNumber > 0 ? hostAddress + ":" + portNumber : hostAddress;
	}
}
