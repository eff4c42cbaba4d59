package com.seldevel.ecx.api.application.resource.dbbackuphistory;

/**
 * One backup history entry. Every field is a wrapper or reference type, so a value that was never
 * set stays null instead of defaulting to zero.
 */
public class DbBackupHistory {
	private String pk;
	private String db;
	private String parentPk;
	private String slaPolicy;
	private Long protectionTime;
	private String status;
	private String backupStorage;
	private DbBackupHistoryBackupDetails backupDetails; 
	/**
	 * Integer rather than int, so an unknown run count stays null instead of reading as zero runs.
	 */
	private Integer totalRuns; 

	/**
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * @return the db
	 */
	public String getDb() {
		return db;
	}

	/**
	 * @param db
	 *            the db to set
	 */
	public void setDb(String db) {
		this.db = db;
	}

	/**
	 * Unlike the other setters, this one sits above its getter; the pair behaves the same way.
	 */
	public void setParentPk(String parentPk) {
		this.parentPk = parentPk;
	}

	/**
	 * @return the parentPk
	 */
	public String getParentPk() {
		return parentPk;
	}

	/**
	 * @return the slaPolicy
	 */
	public String getSlaPolicy() {
		return slaPolicy;
	}

	/**
	 * @param slaPolicy
	 *            the slaPolicy to set
	 */
	public void setSlaPolicy(String slaPolicy) {
		this.slaPolicy = slaPolicy;
	}

	/**
	 * @return the protectionTime
	 */
	public Long getProtectionTime() {
		return protectionTime;
	}

	/**
	 * @param protectionTime
	 *            the protectionTime to set
	 */
	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the backupStorage
	 */
	public String getBackupStorage() {
		return backupStorage;
	}

	/**
	 * @param backupStorage
	 *            the backupStorage to set
	 */
	public void setBackupStorage(String backupStorage) {
		this.backupStorage = backupStorage;
	}

	/**
	 * @return the backupDetails
	 */
	public DbBackupHistoryBackupDetails getBackupDetails() {
		return backupDetails;
	}

	/**
	 * @param backupDetails
	 *            the backupDetails to set
	 */
	public void setBackupDetails(DbBackupHistoryBackupDetails backupDetails) {
		this.backupDetails = backupDetails;
	}

	/**
	 * @return the totalRuns
	 */
	public Integer getTotalRuns() {
		return totalRuns;
	}

	/**
	 * @param totalRuns
	 *            the totalRuns to set
	 */
	public void setTotalRuns(Integer totalRuns) {
		this.totalRuns = totalRuns;
	}	

	
}
