package com.syncsort.dp.xsb.serviceprovider.commons.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of an application's log backups: which app servers back up the logs of which
 * databases, and the mount information of their log areas.
 */
public class LogBackupInfo extends DTOProviderBase {

	private String activeServerUrl;
	private String allServersUrl;
	private String appServerUrl;
	private String applicationType;
	private String group;
	private String groupId;
	private String instance;
	private String instanceId;
	private Map<String, DatabaseLogBackupInfo> logBackupInfos;
	private Map<String, Map<String, DatabaseLogBackupInfo>> appServerLogBackupInfos = new HashMap<String, Map<String, DatabaseLogBackupInfo>>();
	private Map<String, Object> mountMetaData = new HashMap<String, Object>();

	public String getActiveServerUrl() {
		return activeServerUrl;
	}

	public void setActiveServerUrl(String activeServerUrl) {
		this.activeServerUrl = activeServerUrl;
	}

	public String getAllServersUrl() {
		return allServersUrl;
	}

	public void setAllServersUrl(String allServersUrl) {
		this.allServersUrl = allServersUrl;
	}

	public String getAppServerUrl() {
		return appServerUrl;
	}

	public void setAppServerUrl(String appServerUrl) {
		this.appServerUrl = appServerUrl;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public Map<String, DatabaseLogBackupInfo> getLogBackupInfos() {
		return logBackupInfos;
	}

	public void setLogBackupInfos(Map<String, DatabaseLogBackupInfo> logBackupInfos) {
		this.logBackupInfos = logBackupInfos;
	}

	/** Records that the app server backs up the logs of the database. */
	public void addAppServerLogBackupInfo(String appServerId, String databasePk, DatabaseLogBackupInfo info) {
		appServerLogBackupInfos.computeIfAbsent(appServerId, k -> new HashMap<String, DatabaseLogBackupInfo>()).put(databasePk, info);
	}

	/** The databases whose logs the app server backs up, by database key (empty when none). */
	public Map<String, DatabaseLogBackupInfo> getAppServerLogBackupInfos(String appServerId) {
		Map<String, DatabaseLogBackupInfo> infos = appServerLogBackupInfos.get(appServerId);
		return infos == null ? new HashMap<String, DatabaseLogBackupInfo>() : infos;
	}

	public void removeAppServerLogBackupInfo(String appServerId, String databasePk) {
		Map<String, DatabaseLogBackupInfo> infos = appServerLogBackupInfos.get(appServerId);
		if (infos != null) {
			infos.remove(databasePk);
			if (infos.isEmpty()) {
				appServerLogBackupInfos.remove(appServerId);
			}
		}
	}

	/** The app servers that back up the logs of at least one database. */
	public Collection<String> getLogBackupEnabledAppServers() {
		return new ArrayList<String>(appServerLogBackupInfos.keySet());
	}

	/** The app servers that back up the logs of the database. */
	public Collection<String> getAllLogEnabledAppServerIdsForDatabase(String databasePk) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Map<String, DatabaseLogBackupInfo>> e : appServerLogBackupInfos.entrySet()) {
			if (e.getValue().containsKey(databasePk)) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	public void clearLogBackupInfos() {
		if (logBackupInfos != null) {
			logBackupInfos.clear();
		}
	}

	/** Keeps the mount information of the app server's log area. */
	public void addToMountMetaData(String appServerId, Object metaData) {
		mountMetaData.put(appServerId, metaData);
	}

	public Object getAppServerMountMetaData(String appServerId) {
		return mountMetaData.get(appServerId);
	}

	public void removeAppServerMountMetaData(String appServerId) {
		mountMetaData.remove(appServerId);
	}

	public Collection<String> getAppServersWithMountMetaData() {
		return new ArrayList<String>(mountMetaData.keySet());
	}

	/** The record may go once no app server backs up logs or keeps a mount of it. */
	public boolean canBeDeleted() {
		return appServerLogBackupInfos.isEmpty() && mountMetaData.isEmpty();
	}

	/** Log backup state of one database on one app server. */
	public static class DatabaseLogBackupInfo {

		private String instanceName;
		private String instancePk;
		private String databaseName;
		private String databasePk;
		private String group;
		private String groupId;
		private BackupMetaData.MetaData metaData;

		public DatabaseLogBackupInfo() {
		}

		public DatabaseLogBackupInfo(String databaseName, String databasePk, String instanceName, String instancePk,
				BackupMetaData.MetaData metaData) {
			this.databaseName = databaseName;
			this.databasePk = databasePk;
			this.instanceName = instanceName;
			this.instancePk = instancePk;
			this.metaData = metaData;
		}

		public DatabaseLogBackupInfo(String databaseName, String databasePk, String group, String groupId,
				String instanceName, String instancePk) {
			this.databaseName = databaseName;
			this.databasePk = databasePk;
			this.group = group;
			this.groupId = groupId;
			this.instanceName = instanceName;
			this.instancePk = instancePk;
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

		public String getDatabaseName() {
			return databaseName;
		}

		public String getDatabasePk() {
			return databasePk;
		}

		public String getGroup() {
			return group;
		}

		public String getGroupId() {
			return groupId;
		}

		/** Attaches the app server's metadata of the backup; anything but a BackupMetaData.MetaData clears it. */
		public void setMetaData(Object metaData) {
			this.metaData = metaData instanceof BackupMetaData.MetaData ? (BackupMetaData.MetaData) metaData : null;
		}

		public BackupMetaData.MetaData getMetaData() {
			return metaData;
		}
	}
}
