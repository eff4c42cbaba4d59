/*
 * Carries the values for creating an IP port, serialized with only the fields that were set. The
 * host is given as an ObjectReferenceWithId. Both subnetMask and netmask are separate fields, each
 * written on its own. It has no ignoreUnknown setting, so under Jackson's default configuration,
 * reading JSON with an extra key into it fails.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EMCVNXHostIPPortCreateParam {
	
	private ObjectReferenceWithId host;
	private String address; //IP Address
	private String subnetMask;
	private Integer v6PrefixLength;
	private String netmask;
	private Boolean isIgnored;
	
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
	public Boolean getIsIgnored() {
		return isIgnored;
	}
	public void setIsIgnored(Boolean isIgnored) {
		this.isIgnored = isIgnored;
	}
	public ObjectReferenceWithId getHost() {
		return host;
	}
	public void setHost(ObjectReferenceWithId host) {
		this.host = host;
	}	

}
