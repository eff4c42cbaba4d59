/*
 * Plain bean filled field by field by IBMSVC2Provider.getVolumeSnapshots. The primary key and
 * protection info used while condensing are not declared here, so they come from DTOProviderBase.
 */
package com.ibm.cdm.ibmsvc2provider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A FlashCopy 2.0 snapshot of one volume (a row of lsvolumesnapshot): the snapshot's id and name, its volume and
 * volume group, and when it was taken (snapshot_time, yyMMddHHmmss). The primary key is
 * {@code <snapshot id>.<volume id>}.
 */
public class IBMSVC2VolumeSnapshot extends DTOProviderBase {
	/**
	 * All rows of one volume-group snapshot share this id, so it is not unique on its own.
	 * Condensing keys on it and passes it to rmsnapshot -snapshotid.
	 */
	private String ibmSvc2SnapshotId;
	private String volumeId;
	private String volumeName;
	private String volumeGroupId;
	private String volumeGroupName;
	/**
	 * Kept as the array's raw text. IBMSVCProviderUtil.getLongTime turns it into milliseconds for
	 * ordering; when it is null, condense uses the cataloged copy's protection time, or 0.
	 */
	private String snapshotTime;
	private String state;
	/**
	 * True only when the array's safeguarded column parses as a true boolean option. Condense
	 * skips such snapshots, so they are never removed.
	 */
	private boolean safeguarded;
	private String recoveryPoint;

	public String getIbmSvc2SnapshotId() {
		return ibmSvc2SnapshotId;
	}

	public void setIbmSvc2SnapshotId(String ibmSvc2SnapshotId) {
		this.ibmSvc2SnapshotId = ibmSvc2SnapshotId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getVolumeGroupId() {
		return volumeGroupId;
	}

	public void setVolumeGroupId(String volumeGroupId) {
		this.volumeGroupId = volumeGroupId;
	}

	public String getVolumeGroupName() {
		return volumeGroupName;
	}

	public void setVolumeGroupName(String volumeGroupName) {
		this.volumeGroupName = volumeGroupName;
	}

	public String getSnapshotTime() {
		return snapshotTime;
	}

	public void setSnapshotTime(String snapshotTime) {
		this.snapshotTime = snapshotTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isSafeguarded() {
		return safeguarded;
	}

	public void setSafeguarded(boolean safeguarded) {
		this.safeguarded = safeguarded;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
}
