package com.syncsort.dp.xsb.serviceprovider.commons.server.validation;

public class ServerObject {

	private boolean catalogEligible;
	private String hostAddress;
	private String id;
	private String name;
	private String osType;
	private int portNumber;
	private String serverType;
	private boolean useKeyAuthentication;

	public void setCatalogEligible(boolean catalogEligible) {
		this.catalogEligible = catalogEligible;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public void setUseKeyAuthentication(boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}
}
