package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A vCenter as a node of the catalogs: its registration id and the FlashCopy Manager backup it was found in.
 */
public class VsphereNodeInfo extends DTOProviderBase {
	private Long id;
	private String fcmId;
	private String fcmBackupId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
