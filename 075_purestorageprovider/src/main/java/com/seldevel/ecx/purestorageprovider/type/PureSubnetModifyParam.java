/*
 * Body for changing a subnet; each field left null is omitted, so setting only vlan to 100
 * produces {"vlan":100}.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Changes a subnet.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureSubnetModifyParam {
	/**
	 * Unlike the create request there is no name field, and enabled can be set here though not at
	 * creation.
	 */
	private String prefix;
	private String gateway;
	private Integer vlan;
	private Integer mtu;
	/**
	 * Boxed, so null means the key is left out rather than sent as false.
	 */
	private Boolean enabled;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public Integer getVlan() {
		return vlan;
	}

	public void setVlan(Integer vlan) {
		this.vlan = vlan;
	}

	public Integer getMtu() {
		return mtu;
	}

	public void setMtu(Integer mtu) {
		this.mtu = mtu;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

}
