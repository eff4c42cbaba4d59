package com.syncsort.dp.xsb.serviceprovider.commons.type;

import java.util.Map;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of the status of one log backup of a database: application, instance, database, transaction range, time and message.
 */
public class LogBackupStatus extends DTOProviderBase {

	private Map<String, Object> appMetadata;
	private String appType;
	private String databaseName;
	private String databasePk;
	private String endTransactionId;
	private String instanceName;
	private String instancePk;
	private String message;
	private String startTransactionId;
	private String status;
	private long time;

	public Map<String, Object> getAppMetadata() {
		return appMetadata;
	}

	public void setAppMetadata(Map<String, Object> appMetadata) {
		this.appMetadata = appMetadata;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setDatabasePk(String databasePk) {
		this.databasePk = databasePk;
	}

	public void setEndTransactionId(String endTransactionId) {
		this.endTransactionId = endTransactionId;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setInstancePk(String instancePk) {
		this.instancePk = instancePk;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStartTransactionId(String startTransactionId) {
		this.startTransactionId = startTransactionId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
