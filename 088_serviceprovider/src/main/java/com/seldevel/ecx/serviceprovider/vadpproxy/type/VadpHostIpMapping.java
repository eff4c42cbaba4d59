package com.seldevel.ecx.serviceprovider.vadpproxy.type;

/**
 * One ESX host name and the address a VADP proxy reaches it on, as pushed to the proxy's host
 * mapping (a JSON list of these).
 */
public class VadpHostIpMapping {

	private String hostname;
	private String ip;

	public VadpHostIpMapping() {
	}

	public VadpHostIpMapping(String hostname, String ip) {
		this.hostname = hostname;
		this.ip = ip;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
