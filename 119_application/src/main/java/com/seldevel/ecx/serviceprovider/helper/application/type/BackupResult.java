/*
 * Carries the outcome of a backup run as a tree of mutable holders filled through setters and read
 * through getters, with no logic beyond assignment. The top level holds an overall boolean flag, a
 * text status, a message, last-job time, status and message, free-form job metadata and detail
 * maps, and a per-database status map. Per-instance results sit in instanceBackupResults, where
 * each InstanceBackupResult lists DbBackupResult entries for its databases. Earlier backup records
 * sit in backupmetadata, a list of maps whose PreviousBackupMetadatas values each list
 * PreviousBackupMetadata entries. Every reference field starts null and nothing fills defaults, so
 * readers must handle null collections.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class BackupResult {

	/**
	 * Primitive flag, so it reads false until one of its two setters runs. It is not derived from
	 * successStatus or from any DbBackupResult flag, and nothing here keeps them in agreement.
	 */
	private boolean isSuccess;
	private String message;
	/**
	 * Per-database status keyed by a string. Whoever fills the map decides what the key means;
	 * this class neither builds the map nor checks it.
	 */
	private Map<String, DatabaseProtectionStatus> databaseBackupResult;
	private Map<String, Object> jobMetaData;
	private Map<String, Object> detailsInfo;
	private List<InstanceBackupResult> instanceBackupResults;
	/**
	 * Each list element is a map, so one result can carry several keyed groups of earlier backup
	 * records. An empty list and a null list are both possible, and nothing here tells them apart.
	 */
	private List<Map<String, PreviousBackupMetadatas>> backupmetadata;
	/**
	 * Held as text with no parsing or format check, so a reader that needs a time value must
	 * convert it itself.
	 */
	private String lastJobTime;
	private String lastJobStatus;
	private String lastJobMessage;
	/** The agent's overall status text ("true"/"false"), as in RestoreResult; 125 reads it. */
	private String successStatus;

	public String getLastJobTime() {
		return lastJobTime;
	}

	public void setLastJobTime(String lastJobTime) {
		this.lastJobTime = lastJobTime;
	}

	public String getLastJobStatus() {
		return lastJobStatus;
	}

	public void setLastJobStatus(String lastJobStatus) {
		this.lastJobStatus = lastJobStatus;
	}

	public String getLastJobMessage() {
		return lastJobMessage;
	}

	public void setLastJobMessage(String lastJobMessage) {
		this.lastJobMessage = lastJobMessage;
	}

	public String getSuccessStatus() {
		return successStatus;
	}

	public void setSuccessStatus(String successStatus) {
		this.successStatus = successStatus;
	}

	/**
	 * Returns the stored list itself, not a copy, and the matching setter stores the caller's
	 * list. This holds for every collection getter and setter in this file, so changes made on
	 * either side are shared.
	 */
	public List<InstanceBackupResult> getInstanceBackupResults() {
		return instanceBackupResults;
	}

	public List<Map<String, PreviousBackupMetadatas>> getBackupmetadata() {
		return backupmetadata;
	}

	public void setBackupmetadata(List<Map<String, PreviousBackupMetadatas>> backupmetadata) {
		this.backupmetadata = backupmetadata;
	}

	public void setInstanceBackupResults(List<InstanceBackupResult> instanceBackupResults) {
		this.instanceBackupResults = instanceBackupResults;
	}

	public boolean isIsSuccess() {
		return isSuccess;
	}

	/**
	 * Writes the same field as setSuccess, so when both are called the later call decides what
	 * isIsSuccess returns.
	 */
	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	/** The name the plug-ins (037, 122) set the same flag under. */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getDetailsInfo() {
		return detailsInfo;
	}

	public void setDetailsInfo(Map<String, Object> detailsInfo) {
		this.detailsInfo = detailsInfo;
	}

	public Map<String, Object> getJobMetaData() {
		return jobMetaData;
	}

	public void setJobMetaData(Map<String, Object> jobMetaData) {
		this.jobMetaData = jobMetaData;
	}

	public Map<String, DatabaseProtectionStatus> getDatabaseBackupResult() {
		return databaseBackupResult;
	}

	public void setDatabaseBackupResult(Map<String, DatabaseProtectionStatus> databaseBackupResult) {
		this.databaseBackupResult = databaseBackupResult;
	}

	/**
	 * One earlier backup record. Every value, including the LSNs and both start and end times, is
	 * a String that is never parsed or validated. The local time text and the UTC Unix-time text
	 * are stored separately, with no check that they agree.
	 */
	public static class PreviousBackupMetadata {
		private String logbackupFile;
		private String backupStartTime;
		private String backupStartUTCUnixTime;
		private String backupEndTime;
		private String backupEndUTCUnixTime;
		private String checkPointLsn;
		private String dbBackupLsn;
		private String firstLsn;
		private String lastLsn;
		/**
		 * Exposed through getAgentJob and setAgentJob rather than accessors named after the field.
		 * PreviousBackupMetadatas instead uses getAgentjobname for its field of the same name.
		 */
		private String agentjobname;
		private String db;
		private String instance;
		private String primaryKeyOfInstance;

		public String getAgentJob() {
			return agentjobname;
		}

		public void setAgentJob(String agentJob) {
			this.agentjobname = agentJob;
		}

		public String getDb() {
			return db;
		}

		public void setDb(String db) {
			this.db = db;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public String getPrimaryKeyOfInstance() {
			return primaryKeyOfInstance;
		}

		public void setPrimaryKeyOfInstance(String primaryKeyOfInstance) {
			this.primaryKeyOfInstance = primaryKeyOfInstance;
		}

		public String getLogBackupFile() {
			return logbackupFile;
		}

		public void setLogBackupFile(String logBackupFile) {
			this.logbackupFile = logBackupFile;
		}

		public String getCheckPointLsn() {
			return checkPointLsn;
		}

		public void setCheckPointLsn(String checkPointLsn) {
			this.checkPointLsn = checkPointLsn;
		}

		public String getDbBackupLsn() {
			return dbBackupLsn;
		}

		public void setDbBackupLsn(String dbBackupLsn) {
			this.dbBackupLsn = dbBackupLsn;
		}

		public String getFirstLsn() {
			return firstLsn;
		}

		public void setFirstLsn(String firstLsn) {
			this.firstLsn = firstLsn;
		}

		public String getLastLsn() {
			return lastLsn;
		}

		public void setLastLsn(String lastLsn) {
			this.lastLsn = lastLsn;
		}

		public String getBackupStartTime() {
			return backupStartTime;
		}

		public void setBackupStartTime(String backupStartTime) {
			this.backupStartTime = backupStartTime;
		}

		public String getBackupStartUTCUnixTime() {
			return backupStartUTCUnixTime;
		}

		public void setBackupStartUTCUnixTime(String backupStartUTCUnixTime) {
			this.backupStartUTCUnixTime = backupStartUTCUnixTime;
		}

		public String getBackupEndTime() {
			return backupEndTime;
		}

		public void setBackupEndTime(String backupEndTime) {
			this.backupEndTime = backupEndTime;
		}

		public String getBackupEndUTCUnixTime() {
			return backupEndUTCUnixTime;
		}

		public void setBackupEndUTCUnixTime(String backupEndUTCUnixTime) {
			this.backupEndUTCUnixTime = backupEndUTCUnixTime;
		}
	}

	/**
	 * Groups a list of PreviousBackupMetadata with the log backup target directory and disks, plus
	 * agent job, database and instance names. It is the value type of each map in backupmetadata.
	 */
	public static class PreviousBackupMetadatas {
		private List<PreviousBackupMetadata> previousBackupMetadata;
		private List<DisksInfo> logBackupTargetDisks;
		private String agentjobname;
		private String db;
		private String instance;
		private String logBackupTargetDir;

		public String getAgentjobname() {
			return agentjobname;
		}

		public void setAgentjobname(String agentjobname) {
			this.agentjobname = agentjobname;
		}

		public String getDb() {
			return db;
		}

		public void setDb(String db) {
			this.db = db;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public String getLogBackupTargetDir() {
			return logBackupTargetDir;
		}

		public void setLogBackupTargetDir(String logBackupTargetDir) {
			this.logBackupTargetDir = logBackupTargetDir;
		}

		public List<DisksInfo> getLogBackupTargetDisks() {
			return logBackupTargetDisks;
		}

		public void setLogBackupTargetDisks(List<DisksInfo> logBackupTargetDisks) {
			this.logBackupTargetDisks = logBackupTargetDisks;
		}

		public List<PreviousBackupMetadata> getPreviousBackupMetadata() {
			return previousBackupMetadata;
		}

		public void setPreviousBackupMetadata(List<PreviousBackupMetadata> previousBackupMetadata) {
			this.previousBackupMetadata = previousBackupMetadata;
		}
	}

	/**
	 * Per-instance node of the result tree: a name and primary key with the DbBackupResult list
	 * for that instance's databases, reached through instanceBackupResults.
	 */
	public static class InstanceBackupResult {

		private String name;
		private String primaryKey;
		private List<DbBackupResult> dbBackupResults;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public List<DbBackupResult> getDbBackupResults() {
			return dbBackupResults;
		}

		public void setDbBackupResults(List<DbBackupResult> dbBackupResults) {
			this.dbBackupResults = dbBackupResults;
		}
	}

	/**
	 * Per-database outcome with its own success flag (false until set), message, log backup
	 * target, replica marker and last-job fields. Unlike the outer class, it offers only
	 * setIsSuccess and has no setSuccess alias.
	 */
	public static class DbBackupResult {
		private boolean isSuccess;
		private String name;
		private String primaryKey;
		private String message;
		private String logBackupTargetDir;
		private List<DisksInfo> logBackupTargetDisks;
		private String backupStatus;
		/**
		 * Kept as a String, not a boolean, and nothing here converts it.
		 */
		private String isPreferredReplica;
		private String lastJobTime;
		private String lastJobStatus;
		private String lastJobMessage;
		/**
		 * A list of maps, each mapping a string key to a list of DiscoverResult.NetworkShareInfo
		 * entries.
		 */
		private List<Map<String,List<DiscoverResult.NetworkShareInfo>>> networkShareInfo;

		public String getLastJobTime() {
			return lastJobTime;
		}

		public void setLastJobTime(String lastJobTime) {
			this.lastJobTime = lastJobTime;
		}

		public String getLastJobStatus() {
			return lastJobStatus;
		}

		public void setLastJobStatus(String lastJobStatus) {
			this.lastJobStatus = lastJobStatus;
		}

		public String getLastJobMessage() {
			return lastJobMessage;
		}

		public void setLastJobMessage(String lastJobMessage) {
			this.lastJobMessage = lastJobMessage;
		}

		public String getIsPreferredReplica() {
			return isPreferredReplica;
		}

		public void setIsPreferredReplica(String isPreferredReplica) {
			this.isPreferredReplica = isPreferredReplica;
		}

		public String getBackupStatus() {
			return backupStatus;
		}

		public void setBackupStatus(String backupStatus) {
			this.backupStatus = backupStatus;
		}

		public List<DisksInfo> getLogBackupTargetDisks() {
			return logBackupTargetDisks;
		}

		public void setLogBackupTargetDisks(List<DisksInfo> logBackupTargetDisks) {
			this.logBackupTargetDisks = logBackupTargetDisks;
		}

		public String getLogBackupTargetDir() {
			return logBackupTargetDir;
		}

		public void setLogBackupTargetDir(String logBackupTargetDir) {
			this.logBackupTargetDir = logBackupTargetDir;
		}

		public boolean isIsSuccess() {
			return isSuccess;
		}

		public void setIsSuccess(boolean isSucceess) {
			this.isSuccess = isSucceess;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public List<Map<String, List<DiscoverResult.NetworkShareInfo>>> getNetworkShareInfo() {
			return networkShareInfo;
		}

		public void setNetworkShareInfo(List<Map<String, List<DiscoverResult.NetworkShareInfo>>> networkShareInfo) {
			this.networkShareInfo = networkShareInfo;
		}
	}
}
