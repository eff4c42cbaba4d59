/*
 * Body for changing an interface: only the fields that are set are written, so setting just mtu to
 * 9000 yields {"mtu":9000}. It has no subnet or services fields, so those cannot be changed
 * through it.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Changes a network interface.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureNetworkModifyParam {
	private String address;
	private String netmask;
	private String gateway;
	private Integer mtu;
	/**
	 * Boxed so that leaving it null omits the key instead of sending false.
	 */
	private Boolean enabled;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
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
