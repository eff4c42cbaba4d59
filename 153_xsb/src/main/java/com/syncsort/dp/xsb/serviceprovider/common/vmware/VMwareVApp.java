package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A vApp of a vCenter, kept in 144's VMwareContext by its instance uuid.
 */
public class VMwareVApp {

	private String instanceUuid;

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}
}
