package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A datastore of a vCenter, kept in 144's VMwareContext by its managed object reference.
 */
public class VMwareDatastore {

	private String mor;

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}
}
