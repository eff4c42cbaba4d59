package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

/**
 * The Active Directory a storage server is joined to. Stored as JSON in the storage's
 * "activeDirectoryInfo" property.
 */
public class ActiveDirectoryInfo {
	private String domain;
	private String server;
	private String workgroup;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getWorkgroup() {
		return workgroup;
	}

	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}
}
