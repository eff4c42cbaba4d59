/*
 * Plain bean of three string fields, each null until its setter runs; no field is checked or
 * derived from another.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common.vmware;

/** A NetApp storage controller holding a datastore's volume. */
public class NetappNode {

	private String id;
	private String name;
	private String hostAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * StorageControllerAndVolume.getServerName falls back to this name when no storage server is
	 * set.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
}
