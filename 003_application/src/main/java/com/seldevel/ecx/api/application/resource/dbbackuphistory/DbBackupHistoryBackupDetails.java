package com.seldevel.ecx.api.application.resource.dbbackuphistory;

/**
 * Size, duration and failure text for one backup. The fields are package-private, so code in this
 * package can read them without the getters.
 */
public class DbBackupHistoryBackupDetails {
	/**
	 * Long wrappers, so a missing size or duration is null rather than 0.
	 */
	Long backupData; 
	Long backupDuration; 
	String failureReason;
	
	/**
	 * @return the failureReason
	 */
	public String getFailureReason() {
		return failureReason;
	}
	/**
	 * @param failureReason
	 *            the failureReason to set
	 */	
	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}
	
	/**
	 * @return the backupDuration
	 */
	public Long getBackupDuration() {
		return backupDuration;
	}
	/**
	 * @param backupDuration
	 *            the backupDuration to set
	 */	
	public void setBackupDuration(Long backupDuration) {
		this.backupDuration = backupDuration;
	}
	/**
	 * @return the backupData
	 */
	public Long getBackupData() {
		return backupData;
	}
	/**
	 * @param backupData
	 *            the backupData to set
	 */	
	public void setBackupData(Long backupData) {
		this.backupData = backupData;
	}
	
	
	
}
