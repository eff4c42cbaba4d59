package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

/**
 * Host name, fully qualified name and IP addresses of an application server, from discovery.
 */
public class SystemInfo {

	private String hostname;
	private String hostFQDN;
	private List<String> ipAddresses;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostFQDN() {
		return hostFQDN;
	}

	public void setHostFQDN(String hostFQDN) {
		this.hostFQDN = hostFQDN;
	}

	public List<String> getIpAddresses() {
		return ipAddresses;
	}

	public void setIpAddresses(List<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}
}
