/*
 * Data object for one flash copy mapping, extending DTOProviderBase with 28 fields covering source
 * and target volumes, group, progress, rates, partner mapping and recovery details. Each method is
 * a plain getter or setter. Unlike IBMSVCFCConsistGroup it does not override setName, so names
 * reach the base class without prefix rewriting.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Date;

public class IBMSVCFlashCopy extends DTOProviderBase {
	private String ibmSvcFlashCopyId;
	/**
	 * Source and target volumes, group, ioGroup and partner are each held as an id and name pair,
	 * and nothing here keeps the two halves of a pair in step.
	 */
	private String sourceVolumeId;
	private String sourceVolumeName;
	private String targetVolumeId;
	private String targetVolumeName;
	/**
	 * Group membership is held only as id and name strings, with no reference to an
	 * IBMSVCFCConsistGroup object.
	 */
	private String groupId;
	private String groupName;
	private String status;
	/**
	 * Numeric fields are Integer wrappers and may be null; unboxing one into an int without a null
	 * check throws NullPointerException.
	 */
	private Integer progress;
	private Integer copyRate;
	/**
	 * startTime is a String that is never parsed here, while creationTime is a Date, so the two
	 * cannot be compared without conversion.
	 */
	private String startTime;
	private Integer dependentMappings;
	/**
	 * autodelete and incremental are Strings, while restoring and rcControlled are Booleans.
	 * Checks on the first two therefore need string comparison, and checks on the others need
	 * null-aware unboxing.
	 */
	private String autodelete;
	private Integer cleanProgress;
	private Integer cleanRate;
	private String incremental;
	private Integer difference;
	private Integer grainSize;
	private String ioGroupId;
	private String ioGroupName;
	private String partnerFcId;
	private String partnerFcName;
	private Boolean restoring;
	private Boolean rcControlled;
	/**
	 * fcmId and fcmBackupId are kept apart from ibmSvcFlashCopyId, and this class defines no
	 * relation between these ids.
	 */
	private String fcmId;
	private String fcmBackupId;
	/**
	 * Stored as a String without any format check.
	 */
	private String recoveryPoint;
	private Date creationTime;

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

	public String getIbmSvcFlashCopyId() {
		return ibmSvcFlashCopyId;
	}

	public void setIbmSvcFlashCopyId(String ibmSvcFlashCopyId) {
		this.ibmSvcFlashCopyId = ibmSvcFlashCopyId;
	}

	public String getSourceVolumeId() {
		return sourceVolumeId;
	}

	public void setSourceVolumeId(String sourceVolumeId) {
		this.sourceVolumeId = sourceVolumeId;
	}

	public String getSourceVolumeName() {
		return sourceVolumeName;
	}

	public void setSourceVolumeName(String sourceVolumeName) {
		this.sourceVolumeName = sourceVolumeName;
	}

	public String getTargetVolumeId() {
		return targetVolumeId;
	}

	public void setTargetVolumeId(String targetVolumeId) {
		this.targetVolumeId = targetVolumeId;
	}

	public String getTargetVolumeName() {
		return targetVolumeName;
	}

	public void setTargetVolumeName(String targetVolumeName) {
		this.targetVolumeName = targetVolumeName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Integer getCopyRate() {
		return copyRate;
	}

	public void setCopyRate(Integer copyRate) {
		this.copyRate = copyRate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Integer getDependentMappings() {
		return dependentMappings;
	}

	public void setDependentMappings(Integer dependentMappings) {
		this.dependentMappings = dependentMappings;
	}

	public String getAutodelete() {
		return autodelete;
	}

	public void setAutodelete(String autodelete) {
		this.autodelete = autodelete;
	}

	public Integer getCleanProgress() {
		return cleanProgress;
	}

	public void setCleanProgress(Integer cleanProgress) {
		this.cleanProgress = cleanProgress;
	}

	public Integer getCleanRate() {
		return cleanRate;
	}

	public void setCleanRate(Integer cleanRate) {
		this.cleanRate = cleanRate;
	}

	public String getIncremental() {
		return incremental;
	}

	public void setIncremental(String incremental) {
		this.incremental = incremental;
	}

	public Integer getDifference() {
		return difference;
	}

	public void setDifference(Integer difference) {
		this.difference = difference;
	}

	public Integer getGrainSize() {
		return grainSize;
	}

	public void setGrainSize(Integer grainSize) {
		this.grainSize = grainSize;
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

	public String getPartnerFcId() {
		return partnerFcId;
	}

	public void setPartnerFcId(String partnerFcId) {
		this.partnerFcId = partnerFcId;
	}

	public String getPartnerFcName() {
		return partnerFcName;
	}

	public void setPartnerFcName(String partnerFcName) {
		this.partnerFcName = partnerFcName;
	}

	public Boolean getRestoring() {
		return restoring;
	}

	public void setRestoring(Boolean restoring) {
		this.restoring = restoring;
	}

	public Boolean getRcControlled() {
		return rcControlled;
	}

	public void setRcControlled(Boolean rcControlled) {
		this.rcControlled = rcControlled;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	/**
	 * Returns the same mutable Date the setter received, so a change made through either side
	 * shows up in this object.
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
