package com.seldevel.ecx.serviceprovider.common.application.type;

import java.util.List;

/**
 * Body of action=getserverkey: the server's address (or several to try in order) and its OS
 * type; "windows" asks for the WinRM certificate, anything else for the SSH host key.
 */
public class ApplicationServerGetKeyParams {

	private String hostAddress;
	private List<String> hostAddresses;
	private String osType;

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public List<String> getHostAddresses() {
		return hostAddresses;
	}

	public void setHostAddresses(List<String> hostAddresses) {
		this.hostAddresses = hostAddresses;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
}
