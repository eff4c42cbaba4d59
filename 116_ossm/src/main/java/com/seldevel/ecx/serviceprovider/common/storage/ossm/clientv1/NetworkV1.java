/*
 * Holds one network entry read from JSON and exposes its id, name and IP address through the
 * Network interface, with no setters of its own.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Network;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One network interface of the server as returned in JSON; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkV1 implements Network {

	/**
	 * The JSON key network_id maps to networkId; the Java field can be renamed without changing
	 * the JSON key.
	 */
	@JsonProperty("network_id")
	private String networkId;

	@JsonProperty
	private String name;

	@JsonProperty("ip_address")
	private String ipAddress;

	@Override
	public String verify() {
		// No check is made: the result is null whatever the fields hold.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNetworkId() {
		return networkId;
	}

	@Override
	public String getIpAddress() {
		return ipAddress;
	}
}
