/*
 * DTO for one host-to-volume mapping entry, extending the imported DTO base class with cluster,
 * I/O group, SCSI and volume fields.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCHostVolumeMap extends DTOProviderBase {
	private String clusterId;
	private String ioGroupId;
	private String ioGroupName;
	/**
	 * scsiId is kept as a String, so any numeric comparison needs parsing by the caller.
	 */
	private String scsiId;
	/**
	 * volumeId, volumeName and volumeUid are independent fields, so setting one does not update
	 * the others.
	 */
	private String volumeId;
	private String volumeName;
	private String volumeUid;

	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public String getIoGroupId() {
		return ioGroupId;
	}

	public void setIoGroupId(String ioGroupId) {
		this.ioGroupId = ioGroupId;
	}

	public String getIoGroupName() {
		return ioGroupName;
	}

	public void setIoGroupName(String ioGroupName) {
		this.ioGroupName = ioGroupName;
	}

	public String getScsiId() {
		return scsiId;
	}

	public void setScsiId(String scsiId) {
		this.scsiId = scsiId;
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

	public String getVolumeUid() {
		return volumeUid;
	}

	public void setVolumeUid(String volumeUid) {
		this.volumeUid = volumeUid;
	}
}
