/*
 * Describes a request about log backup state. It holds a caller-set command, an application type,
 * a second type string, a list of AppServer.AppCredsWithEncryptedPasswd entries, a list of
 * LogBackupJob entries and a loosely typed metadata map. Unlike InitiatorInput and MountInput, the
 * command here is an ordinary settable field, so it stays null until setCommand is called. No
 * field is checked, and each setter stores the very list or map it is given, so later changes made
 * by the caller show through.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class LogBackupStateSwitchInfo {

	private String command;
	private String appType;
	/**
	 * Kept separate from appType, and this class gives neither string a fixed set of values.
	 */
	private String  type;
	private List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd;
	
	private List<LogBackupJob> logBackupJobs;
	
	/**
	 * Values are typed as Object, so readers must cast each entry to whatever type its producer
	 * stored.
	 */
	private Map<String,Object> backupmetadatas;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	public Map<String, Object> getBackupmetadatas() {
		return backupmetadatas;
	}

	public void setBackupmetadatas(Map<String, Object> backupmetadatas) {
		this.backupmetadatas = backupmetadatas;
	}

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * @return the appCredsWithEncryptedPasswd
	 */
	public List<AppServer.AppCredsWithEncryptedPasswd> getAppCredsWithEncryptedPasswd() {
		return appCredsWithEncryptedPasswd;
	}

	/**
	 * @param appCredsWithEncryptedPasswd the appCredsWithEncryptedPasswd to set
	 */
	public void setAppCredsWithEncryptedPasswd(List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd) {
		this.appCredsWithEncryptedPasswd = appCredsWithEncryptedPasswd;
	}
	
	/**
	 * @return the logBackupJobs
	 */
	public List<LogBackupJob> getLogBackupJobs() {
		return logBackupJobs;
	}

	/**
	 * @param logBackupJobs the logBackupJobs to set
	 */
	public void setLogBackupJobs(List<LogBackupJob> logBackupJobs) {
		this.logBackupJobs = logBackupJobs;
	}

	/**
	 * Holds one entry per job. Each name field sits beside an identifier field (database and
	 * databasePk, instance and instancePk, databaseGroup and databaseGroupId, agentJobName and
	 * agentJobId), and nothing here keeps each pair in step.
	 */
	public static class LogBackupJob{
		private String database;
		private String databasePk;
		private String instance;
		private String instancePk;
		private String agentJobName;
		private String agentJobId;
		private String newDatabaseName;
		private String policyId;
		private String databaseGroup;
		private String databaseGroupId;
		/**
		 * Defaults to false. Under JavaBeans naming, the isRemoveJob and setRemoveJob pair exposes
		 * a property called removeJob, not isRemoveJob.
		 */
		private boolean isRemoveJob;
		public boolean isRemoveJob() {
			return isRemoveJob;
		}
		public void setRemoveJob(boolean isRemoveJob) {
			this.isRemoveJob = isRemoveJob;
		}
		public String getDatabaseGroup() {
			return databaseGroup;
		}
		public void setDatabaseGroup(String databaseGroup) {
			this.databaseGroup = databaseGroup;
		}
		public String getDatabaseGroupId() {
			return databaseGroupId;
		}
		public void setDatabaseGroupId(String databaseGroupId) {
			this.databaseGroupId = databaseGroupId;
		}
		public String getPolicyId() {
			return policyId;
		}
		public void setPolicyId(String policyId) {
			this.policyId = policyId;
		}
		public String getNewDatabaseName() {
			return newDatabaseName;
		}
		public void setNewDatabaseName(String newDatabaseName) {
			this.newDatabaseName = newDatabaseName;
		}
		public String getDatabase() {
			return database;
		}
		public void setDatabase(String database) {
			this.database = database;
		}
		public String getDatabasePk() {
			return databasePk;
		}
		public void setDatabasePk(String databasePk) {
			this.databasePk = databasePk;
		}
		public String getInstance() {
			return instance;
		}
		public void setInstance(String instance) {
			this.instance = instance;
		}
		public String getInstancePk() {
			return instancePk;
		}
		public void setInstancePk(String instancePk) {
			this.instancePk = instancePk;
		}
		public String getAgentJobName() {
			return agentJobName;
		}
		public void setAgentJobName(String agentJobName) {
			this.agentJobName = agentJobName;
		}
		public String getAgentJobId() {
			return agentJobId;
		}
		public void setAgentJobId(String agentJobId) {
			this.agentJobId = agentJobId;
		}
	}
}
