package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A datacenter of a vCenter, kept in 144's VMwareContext by vCenter node id and name.
 */
public class VMwareDatacenter {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
