package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * An ESX host of a vCenter as the catalogs keep it (its name is its host and key), with the FlashCopy Manager
 * backup it was found in.
 */
public class VsphereHost extends DTOProviderBase {
	private String fcmId;
	private String fcmBackupId;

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
