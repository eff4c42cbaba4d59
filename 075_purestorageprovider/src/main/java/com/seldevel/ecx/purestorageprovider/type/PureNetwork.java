/*
 * Holds one network interface's settings as the array reports them, next to what the inherited
 * base holds. Fields missing from the input stay null and are omitted when the object is written
 * out.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * A network interface of the array.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureNetwork extends DTOProviderBase {
	private String address;
	private String netmask;
	private String gateway;
	private String subnet;
	/**
	 * mtu and enabled are Integer and Boolean rather than int and boolean, so a value the array
	 * did not report stays null instead of turning into 0 or false.
	 */
	private Integer mtu;
	private Boolean enabled;
	private List<String> services;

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

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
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

	public List<String> getServices() {
		return services;
	}

	public void setServices(List<String> services) {
		this.services = services;
	}

}
