package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A vCenter of a recovery job, kept in 144's VMwareContext by its node id, with the registration to log in to it.
 */
public class VMwareVCenter {

	private String name;
	private VSphereNode vSphereNode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VSphereNode getVSphereNode() {
		return vSphereNode;
	}

	public void setVSphereNode(VSphereNode vSphereNode) {
		this.vSphereNode = vSphereNode;
	}
}
