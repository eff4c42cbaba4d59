/*
 * Groups the data amount, duration and failure reason of one backup; all three fields are
 * package-private and nullable, set through the setters or directly from within the package.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

public class VmBackupHistoryBackupDetails {
	Long backupData;
	Long backupDuration;
	String failureReason;
	
	public String getFailureReason() {
		return failureReason;
	}
	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}
	public Long getBackupDuration() {
		return backupDuration;
	}
	public void setBackupDuration(Long backupDuration) {
		this.backupDuration = backupDuration;
	}
	public Long getBackupData() {
		return backupData;
	}
	public void setBackupData(Long backupData) {
		this.backupData = backupData;
	}
}
