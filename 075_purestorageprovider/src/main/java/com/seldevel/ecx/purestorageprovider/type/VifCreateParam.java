package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Creates a VLAN interface on a subnet. name is sent in the path, not in the body.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VifCreateParam {
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String name;
	private String subnet;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
