package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * An ESX host of a vCenter, kept in 144's VMwareContext by its name.
 */
public class VMwareHost {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
