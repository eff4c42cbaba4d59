/*
 * Extends DTOProviderBase with a volume group's id, volume count, backup status, owner and
 * safeguarded-policy details; all fields have plain accessors, with no checks and no derived
 * values.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCVolumeGroup extends DTOProviderBase {
	private String ibmSvcVolumeGroupId;
	/**
	 * Boxed, so null means unset; it is not computed from any list of volumes.
	 */
	private Integer volumeCount;
	private String backupStatus;
	/**
	 * Times are kept as Strings with no parsing, so their format is whatever the setter received.
	 */
	private String lastBackupTime;
	private String ownerId;
	private String ownerName;
	/**
	 * Policy id, name and start time are separate fields; nothing keeps them consistent with one
	 * another or with IBMSVCSafeguardedPolicy.
	 */
	private String safeguardedPolicyId;
	private String safeguardedPolicyName;
	private String safeguardedPolicyStartTime;

	public String getIbmSvcVolumeGroupId() {
		return ibmSvcVolumeGroupId;
	}

	public void setIbmSvcVolumeGroupId(String ibmSvcVolumeGroupId) {
		this.ibmSvcVolumeGroupId = ibmSvcVolumeGroupId;
	}

	public Integer getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(Integer volumeCount) {
		this.volumeCount = volumeCount;
	}

	public String getBackupStatus() {
		return backupStatus;
	}

	public void setBackupStatus(String backupStatus) {
		this.backupStatus = backupStatus;
	}

	public String getLastBackupTime() {
		return lastBackupTime;
	}

	public void setLastBackupTime(String lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSafeguardedPolicyId() {
		return safeguardedPolicyId;
	}

	public void setSafeguardedPolicyId(String safeguardedPolicyId) {
		this.safeguardedPolicyId = safeguardedPolicyId;
	}

	public String getSafeguardedPolicyName() {
		return safeguardedPolicyName;
	}

	public void setSafeguardedPolicyName(String safeguardedPolicyName) {
		this.safeguardedPolicyName = safeguardedPolicyName;
	}

	public String getSafeguardedPolicyStartTime() {
		return safeguardedPolicyStartTime;
	}

	public void setSafeguardedPolicyStartTime(String safeguardedPolicyStartTime) {
		this.safeguardedPolicyStartTime = safeguardedPolicyStartTime;
	}
}
