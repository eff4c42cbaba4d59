package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A resource pool of a vCenter, kept in 144's VMwareContext by its parent and name.
 */
public class VMwareResourcePool {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
