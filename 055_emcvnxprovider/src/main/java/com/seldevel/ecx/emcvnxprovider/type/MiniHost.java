/*
 * Pairs a host id with its auto-manage type as a small bean; neither field has a default, so both
 * read as null until set.
 */
package com.seldevel.ecx.emcvnxprovider.type;

public class MiniHost {
	private String id;
	private EMCVNXHost.HostManageEnum autoManageType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public EMCVNXHost.HostManageEnum getAutoManageType() {
		return autoManageType;
	}

	public void setAutoManageType(EMCVNXHost.HostManageEnum autoManageType) {
		this.autoManageType = autoManageType;
	}
}
