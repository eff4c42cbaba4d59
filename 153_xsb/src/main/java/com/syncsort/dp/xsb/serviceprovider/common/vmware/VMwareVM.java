package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A virtual machine of a vCenter, kept in 144's VMwareContext by its uuid and instance uuid.
 */
public class VMwareVM {

	private String uuid;
	private String instanceUuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}
}
