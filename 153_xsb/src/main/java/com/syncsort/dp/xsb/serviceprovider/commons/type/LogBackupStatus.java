/*
 * A plain record of how one log backup of one database went: which application and instance it
 * belongs to, the range of transactions it covered, its status text and message, and its time. It
 * extends DTOProviderBase and adds only fields with getters and setters that store whatever they
 * are given.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of the status of one log backup of a database: application, instance, database, transaction range, time and message.
 */
public class LogBackupStatus extends DTOProviderBase {

	/**
	 * Typed as Object, so any kind of application metadata fits here, and a reader must know the
	 * concrete type before casting it back.
	 */
	private Object appMetadata;
	private String appType;
	private String databaseName;
	private String databasePk;
	/**
	 * The start and end transaction ids are kept as plain text; nothing here parses them, compares
	 * them or checks that the end follows the start.
	 */
	private String endTransactionId;
	private String instanceName;
	private String instancePk;
	private String message;
	private String startTransactionId;
	/**
	 * Free-form text, and no set of allowed values is enforced here.
	 */
	private String status;
	/**
	 * A primitive long, so a record whose time was never set reads 0, not null.
	 */
	private long time;

	public Object getAppMetadata() {
		return appMetadata;
	}

	public void setAppMetadata(Object appMetadata) {
		this.appMetadata = appMetadata;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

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

	public String getEndTransactionId() {
		return endTransactionId;
	}

	public void setEndTransactionId(String endTransactionId) {
		this.endTransactionId = endTransactionId;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStartTransactionId() {
		return startTransactionId;
	}

	public void setStartTransactionId(String startTransactionId) {
		this.startTransactionId = startTransactionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
