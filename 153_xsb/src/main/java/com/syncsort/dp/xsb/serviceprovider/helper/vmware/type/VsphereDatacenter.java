package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A datacenter of a vCenter as the catalogs keep it: its inventory path, the datastores and VMs found in it
 * and the FlashCopy Manager backup it was found in.
 */
public class VsphereDatacenter extends DTOProviderBase {
	private String path;
	private String[] datastores;
	private String[] vms;
	private String fcmId;
	private String fcmBackupId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String[] getDatastores() {
		return datastores;
	}

	public void setDatastores(String[] datastores) {
		this.datastores = datastores;
	}

	public String[] getVms() {
		return vms;
	}

	public void setVms(String[] vms) {
		this.vms = vms;
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public String getFcmBackupId() {
		return fcmBackupId;
	}

	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}
}
