package com.syncsort.dp.xsb.serviceprovider.commons.type;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * Summary of one server in a job's summary: name, key, resource path and snapshot backup status.
 */
public class ServerSummaryInfo {

	private String name;
	private String pk;
	private String resourcePath;
	private XSBStatus snapshotBackupStatus;

	public void setName(String name) {
		this.name = name;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public void setSnapshotBackupStatus(XSBStatus snapshotBackupStatus) {
		this.snapshotBackupStatus = snapshotBackupStatus;
	}
}
