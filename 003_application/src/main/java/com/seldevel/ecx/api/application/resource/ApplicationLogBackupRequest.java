/*
 * Request body reporting one log backup run for a database on an instance: the transaction id
 * range, status, message and opaque application metadata. getLogBackupStatusObj copies these
 * values into a LogBackupStatus tagged with the caller's application type and stamped with the
 * current time.
 */
package com.seldevel.ecx.api.application.resource;

import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupStatus;

public class ApplicationLogBackupRequest {
	
	private String databaseName;
	private String databasePk;
	private String instanceName;
	private String instancePk;
	private String startTransactionId;
	private String endTransactionId;
	private String status;
	/**
	 * Carried by the request, but getLogBackupStatusObj does not use it. The status time comes
	 * from the system clock.
	 */
	private Long time;
	private String message;
	/**
	 * Opaque per-application data that is passed through to the status object unchanged.
	 */
	private Object appMetadata;
	
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public String getDatabasePk() {
		return databasePk;
	}
	public void setDatabasePk(String databasePk) {
		this.databasePk = databasePk;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public String getInstancePk() {
		return instancePk;
	}
	public void setInstancePk(String instancePk) {
		this.instancePk = instancePk;
	}
	public String getStartTransactionId() {
		return startTransactionId;
	}
	public void setStartTransactionId(String startTransactionId) {
		this.startTransactionId = startTransactionId;
	}
	public String getEndTransactionId() {
		return endTransactionId;
	}
	public void setEndTransactionId(String endTransactionId) {
		this.endTransactionId = endTransactionId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Helps to convert Application log Backup Request objects into Status object.
	 * The database primary key is used as the status primary key.
	 */
	public LogBackupStatus getLogBackupStatusObj(String appType){
		
		LogBackupStatus statObj = new LogBackupStatus();
		statObj.setAppType(appType);
		statObj.setDatabaseName(databaseName);
		statObj.setDatabasePk(databasePk);
		statObj.setInstanceName(instanceName);
		statObj.setInstancePk(instancePk);
		statObj.setStartTransactionId(startTransactionId);
		statObj.setEndTransactionId(endTransactionId);
		statObj.setStatus(status);
		// Joins the instance name and database name with no separator, using placeholders for
		// missing parts. Example: instance "inst1" with a null database gives "inst1_db", and both
		// null give "inst__db".
		statObj.setName((instanceName != null ? instanceName : "inst_") + (databaseName != null ? databaseName : "_db"));
		statObj.setPrimaryKey(databasePk);
		// Stamped at conversion time in epoch milliseconds, not taken from the request's own time
		// field.
		statObj.setTime(System.currentTimeMillis());
		statObj.setMessage(message);
        statObj.setAppMetadata(appMetadata);
		
		return statObj;
	}
	
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public Object getAppMetadata() { return appMetadata; }

	public void setAppMetadata(Object data) { this.appMetadata = data; }
}
