package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Extends DTOProviderBase with one volume's details: identifiers, status, capacity, I/O and
 * disk-group placement, links to copy, remote-copy and volume-group objects, and per-copy data in
 * the nested Copy type. IBMSVCCatalogVolumeImpl returns these objects after copying the catalog pk
 * and parent pk onto them through inherited setters. The name, session id and protection info it
 * reads are inherited as well. Fields are set and read through plain accessors, with no checks or
 * derived values.
 */
public class IBMSVCVolume extends DTOProviderBase {
	/**
	 * id and ibmSvcVolumeId are two separate Strings, and both are apart from the inherited
	 * primary key that the catalog code sets; none is filled from another here.
	 */
	private String id;
	private String ibmSvcVolumeId;
	private String vdiskUid;
	private String status;
	/**
	 * Boxed, so null means unset; no unit is applied here.
	 */
	private Long capacity;
	private String ioGroupId;
	private String ioGroupName;
	private String mdiskGrpId;
	private String mdiskGrpName;
	private String preferredNodeId;
	private String fcId;
	private String fcName;
	private String rcId;
	private String volumeGroupId;
	private String volumeGroupName;
	/**
	 * Stored separately from copies; nothing keeps it equal to copies.length.
	 */
	private Integer copyCount;
	/**
	 * The getter and setter pass the array reference through unchanged, so element changes are
	 * shared with whoever holds it.
	 */
	private Copy[] copies;
	/**
	 * The copy0 values are flat fields of their own, not read from copies[0]; updating one does
	 * not update the other.
	 */
	private Long copy0UsedCapacity;
	private Long copy0RealCapacity;
	private Long copy0FreeCapacity;
	/**
	 * Taken as given; nothing computes it from the used and real capacities above.
	 */
	private Long copy0PctUsed;
	/**
	 * Primitive boolean, so it defaults to false and can never be null, unlike the boxed fields.
	 */
	private boolean flashCopyDst;
	private String autoProvisionedsubPolicyName;
	/**
	 * fcmId and fcmBackupId are opaque Strings, stored as given.
	 */
	private String fcmId;
	private String fcmBackupId;

	/**
	 * Per-copy id, status, disk group and capacities; a plain nested bean with unchecked accessors
	 * and no link back to its volume.
	 */
	public static class Copy {
		private String copyId;
		private String status;
		private String mdiskGrpId;
		private String mdiskGrpName;
		/**
		 * Boxed Longs; null means unset.
		 */
		private Long usedCapacity;
		private Long realCapacity;
		private Long freeCapacity;

		public String getCopyId() {
			return copyId;
		}

		public void setCopyId(String copyId) {
			this.copyId = copyId;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMdiskGrpId() {
			return mdiskGrpId;
		}

		public void setMdiskGrpId(String mdiskGrpId) {
			this.mdiskGrpId = mdiskGrpId;
		}

		public String getMdiskGrpName() {
			return mdiskGrpName;
		}

		public void setMdiskGrpName(String mdiskGrpName) {
			this.mdiskGrpName = mdiskGrpName;
		}

		public Long getUsedCapacity() {
			return usedCapacity;
		}

		public void setUsedCapacity(Long usedCapacity) {
			this.usedCapacity = usedCapacity;
		}

		public Long getRealCapacity() {
			return realCapacity;
		}

		public void setRealCapacity(Long realCapacity) {
			this.realCapacity = realCapacity;
		}

		public Long getFreeCapacity() {
			return freeCapacity;
		}

		public void setFreeCapacity(Long freeCapacity) {
			this.freeCapacity = freeCapacity;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIbmSvcVolumeId() {
		return ibmSvcVolumeId;
	}

	public void setIbmSvcVolumeId(String ibmSvcVolumeId) {
		this.ibmSvcVolumeId = ibmSvcVolumeId;
	}

	public String getVdiskUid() {
		return vdiskUid;
	}

	public void setVdiskUid(String vdiskUid) {
		this.vdiskUid = vdiskUid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getCapacity() {
		return capacity;
	}

	public void setCapacity(Long capacity) {
		this.capacity = capacity;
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

	public String getMdiskGrpId() {
		return mdiskGrpId;
	}

	public void setMdiskGrpId(String mdiskGrpId) {
		this.mdiskGrpId = mdiskGrpId;
	}

	public String getMdiskGrpName() {
		return mdiskGrpName;
	}

	public void setMdiskGrpName(String mdiskGrpName) {
		this.mdiskGrpName = mdiskGrpName;
	}

	public String getPreferredNodeId() {
		return preferredNodeId;
	}

	public void setPreferredNodeId(String preferredNodeId) {
		this.preferredNodeId = preferredNodeId;
	}

	public String getFcId() {
		return fcId;
	}

	public void setFcId(String fcId) {
		this.fcId = fcId;
	}

	public String getFcName() {
		return fcName;
	}

	public void setFcName(String fcName) {
		this.fcName = fcName;
	}

	public String getRcId() {
		return rcId;
	}

	public void setRcId(String rcId) {
		this.rcId = rcId;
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

	public Integer getCopyCount() {
		return copyCount;
	}

	public void setCopyCount(Integer copyCount) {
		this.copyCount = copyCount;
	}

	public Copy[] getCopies() {
		return copies;
	}

	public void setCopies(Copy[] copies) {
		this.copies = copies;
	}

	public Long getCopy0UsedCapacity() {
		return copy0UsedCapacity;
	}

	public void setCopy0UsedCapacity(Long copy0UsedCapacity) {
		this.copy0UsedCapacity = copy0UsedCapacity;
	}

	public Long getCopy0RealCapacity() {
		return copy0RealCapacity;
	}

	public void setCopy0RealCapacity(Long copy0RealCapacity) {
		this.copy0RealCapacity = copy0RealCapacity;
	}

	public Long getCopy0FreeCapacity() {
		return copy0FreeCapacity;
	}

	public void setCopy0FreeCapacity(Long copy0FreeCapacity) {
		this.copy0FreeCapacity = copy0FreeCapacity;
	}

	public Long getCopy0PctUsed() {
		return copy0PctUsed;
	}

	public void setCopy0PctUsed(Long copy0PctUsed) {
		this.copy0PctUsed = copy0PctUsed;
	}

	public boolean getFlashCopyDst() {
		return flashCopyDst;
	}

	public void setFlashCopyDst(boolean flashCopyDst) {
		this.flashCopyDst = flashCopyDst;
	}

	public String getAutoProvisionedsubPolicyName() {
		return autoProvisionedsubPolicyName;
	}

	public void setAutoProvisionedsubPolicyName(String autoProvisionedsubPolicyName) {
		this.autoProvisionedsubPolicyName = autoProvisionedsubPolicyName;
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
