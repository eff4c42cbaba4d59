package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A folder of a vCenter inventory as the catalogs keep it: its kind (e.g. vm), the id of the folder above it
 * and the FlashCopy Manager backup it was found in.
 */
public class VsphereFolder extends DTOProviderBase {
	private String folderType;
	private String parentFolderId;
	private String fcmId;
	private String fcmBackupId;

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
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
