/*
 * API view of one log backup status record, filled by copyContentsFromCatalog from a
 * LogBackupStatus or field by field through its setters. It covers the instance and database the
 * backup belongs to, the transaction range it spans, its outcome, its time and application
 * metadata. NON_NULL leaves every unset field out of the JSON.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupStatus;


/**
 * The status of one log backup of a database, as kept in the catalog (LogBackupStatus).
 */
@JsonInclude(Include.NON_NULL)
public class ApplicationLogBackupResultResource extends BaseResourceSupport {

	private String appType;
	private String instancePk;
	private String instanceName;
	private String databasePk;
	private String databaseName;
	/**
	 * Transaction ids are kept as text, so nothing here compares or orders them as numbers.
	 */
	private String startTransactionId;
	private String endTransactionId;
	private String status;
	private String message;
	private Long time;
	/**
	 * Copied by reference from the catalog record and serialized in whatever form that object has.
	 */
	private Object appMetadata;

	/** Takes every field from the catalog record. */
	public void copyContentsFromCatalog(LogBackupStatus status) {
		// Every field is overwritten, including with nulls, so values set earlier are lost and
		// then left out of the JSON; a null argument throws NullPointerException here, before any
		// field changes.
		this.appType = status.getAppType();
		this.instancePk = status.getInstancePk();
		this.instanceName = status.getInstanceName();
		this.databasePk = status.getDatabasePk();
		this.databaseName = status.getDatabaseName();
		this.startTransactionId = status.getStartTransactionId();
		this.endTransactionId = status.getEndTransactionId();
		// The parameter named status hides the field, so this.status is needed to write the field;
		// status.getStatus() reads the catalog record.
		this.status = status.getStatus();
		this.message = status.getMessage();
		this.time = status.getTime();
		this.appMetadata = status.getAppMetadata();
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getInstancePk() {
		return instancePk;
	}

	public void setInstancePk(String instancePk) {
		this.instancePk = instancePk;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getDatabasePk() {
		return databasePk;
	}

	public void setDatabasePk(String databasePk) {
		this.databasePk = databasePk;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Object getAppMetadata() {
		return appMetadata;
	}

	public void setAppMetadata(Object appMetadata) {
		this.appMetadata = appMetadata;
	}

}
