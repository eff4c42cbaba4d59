/*
 * Holds one IP port entry of a host as read from or written to JSON, with no logic beyond getters
 * and setters. The host field is a MiniHost rather than a full EMCVNXHost. Unknown keys are
 * skipped on input, and null fields are left out on output.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXHostIPPort {
	
	private String id;
	private HostPortTypeEnum type;
	private String name;
	private String address; //IP Address
	private String subnetMask;
	private Boolean isIgnored;
	private MiniHost host;
	/**
	 * Boxed so that a port with no prefix length stays null instead of reading as 0.
	 */
	private Integer prefixLength;
	
	/**
	 * The constant names are the accepted JSON text, for example IPv4. The address string is not
	 * checked against this type.
	 */
	public static enum HostPortTypeEnum{
		IPv4,
		IPv6,
		NetworkName
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public Boolean getIsIgnored() {
		return isIgnored;
	}

	public void setIsIgnored(Boolean isIgnored) {
		this.isIgnored = isIgnored;
	}

	public MiniHost getHost() {
		return host;
	}

	public void setHost(MiniHost host) {
		this.host = host;
	}

	public Integer getPrefixLength() {
		return prefixLength;
	}

	public void setPrefixLength(Integer prefixLength) {
		this.prefixLength = prefixLength;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public HostPortTypeEnum getType() {
		return type;
	}

	public void setType(HostPortTypeEnum type) {
		this.type = type;
	};
	

}
