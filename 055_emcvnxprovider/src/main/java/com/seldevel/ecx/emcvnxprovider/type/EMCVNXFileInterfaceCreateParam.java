/*
 * Builds the request body for creating a file interface: callers set the NAS server and IP port
 * references plus the address settings, and Jackson writes only the fields that are not null.
 * Every field is a reference type, so anything left unset is left out of the JSON instead of being
 * sent as 0 or false. For example, setting only nasServer, ipPort, ipAddress and netmask yields an
 * object with just those four keys.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)

public class EMCVNXFileInterfaceCreateParam {
	
	private ObjectReferenceWithId nasServer;
	private ObjectReferenceWithId ipPort;
	private String ipAddress;
	private String netmask;
	/**
	 * v6PrefixLength sits beside netmask, and the class does not choose between them, so both are
	 * sent if both are set.
	 */
	private Integer v6PrefixLength;
	private String gateway;
	private Integer vlanId;
	private Integer configuration;
	private Boolean isPreferred;
	
	public EMCVNXFileInterfaceCreateParam() {
		
	}

	public ObjectReferenceWithId getNasServer() {
		return nasServer;
	}

	public void setNasServer(ObjectReferenceWithId nasServer) {
		this.nasServer = nasServer;
	}

	public ObjectReferenceWithId getIpPort() {
		return ipPort;
	}

	public void setIpPort(ObjectReferenceWithId ipPort) {
		this.ipPort = ipPort;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public Integer getV6PrefixLength() {
		return v6PrefixLength;
	}

	public void setV6PrefixLength(Integer v6PrefixLength) {
		this.v6PrefixLength = v6PrefixLength;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public Integer getVlanId() {
		return vlanId;
	}

	public void setVlanId(Integer vlanId) {
		this.vlanId = vlanId;
	}

	public Integer getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Integer configuration) {
		this.configuration = configuration;
	}

	public Boolean getIsPreferred() {
		return isPreferred;
	}

	public void setIsPreferred(Boolean isPreferred) {
		this.isPreferred = isPreferred;
	}
	

}
