/*
 * Describes one database for a command input: its identity (name and primary key, which the only
 * constructor requires), where its backups and logs go, retention and log settings, snapshot data,
 * and metadata objects passed through untyped. Nested types model the pieces: BackupDestination
 * for a share or cloud target, ShareUpdate and Certificate as URL-plus-session pairs, Settings for
 * an untyped rpo value, and ExpiredBackup for an earlier backup with its own metadata and
 * destination. The class only stores values and validates, copies and derives nothing. Lists and
 * maps are held by reference, and every field other than name and primaryKey starts at null, false
 * or zero.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.List;
import java.util.Map;

public class DatabaseInputInfo {
	
	
	/**
	 * Has only getters, so its url and sessionId can be set only through the constructor, unlike
	 * Certificate below, whose pair can be changed through setters.
	 */
	public static class ShareUpdate {
		private String url;
		
		private String sessionId;
		
		public ShareUpdate(String url, String sessionId) {
			this.url = url;
			this.sessionId = sessionId;
		}

		public String getUrl() {
			return url;
		}

		public String getSessionId() {
			return sessionId;
		}
	}
	
	
	
	
	/**
	 * One backup target. The same type serves backupDestination, logDestination and each
	 * ExpiredBackup's destination, so a field added here appears in all three.
	 */
	public static class BackupDestination {
		
		
		private String mountedPath;
		private String shareType;
		private String remoteHost;
		/**
		 * remoteHostAddresses is kept alongside the single remoteHost string, and this class does
		 * not keep the two consistent with each other.
		 */
		private List<String> remoteHostAddresses;
		private String shareName;
		/**
		 * Primitive boolean, so it reads false until setUseAdAuthentication is called.
		 */
		private boolean useAdAuthentication;
		
		/**
		 * Two credential slots, one of the general Credentials type and one of SshCredentials.
		 * Either may be null, and this class prefers neither.
		 */
		private ApplicationCredentials.Credentials credential;
		private ApplicationCredentials.SshCredentials sshCredential;
		
		private ShareUpdate shareUpdate;
		
		
		/**
		 * destinationType is a free string. Nothing here ties its value to whether the share
		 * fields above or the cloud fields below are filled.
		 */
		private String destinationType;
		
		private String cloudServiceType;
		private String cloudServiceUrl;
		private String bucket;
		private String cloudServiceInterface;
		
		private Certificate certificate;
		
		/**
		 * Per-destination encryption credential, separate from the encryptionCredential in
		 * BackupInput.ApplicationOptions; this class does not relate the two.
		 */
		private ApplicationCredentials.Credentials encryptionCredential;
		
		
		public String getMountedPath() {
			return mountedPath;
		}
		public void setMountedPath(String mountedPath) {
			this.mountedPath = mountedPath;
		}
		public String getShareType() {
			return shareType;
		}
		public void setShareType(String shareType) {
			this.shareType = shareType;
		}
		public String getRemoteHost() {
			return remoteHost;
		}
		public void setRemoteHost(String remoteHost) {
			this.remoteHost = remoteHost;
		}
		public String getShareName() {
			return shareName;
		}
		public void setShareName(String shareName) {
			this.shareName = shareName;
		}
		public ApplicationCredentials.Credentials getCredential() {
			return credential;
		}
		public void setCredential(ApplicationCredentials.Credentials credential) {
			this.credential = credential;
		}
		public ApplicationCredentials.SshCredentials getSshCredential() {
			return sshCredential;
		}
		public void setSshCredential(ApplicationCredentials.SshCredentials sshCredential) {
			this.sshCredential = sshCredential;
		}
		public boolean isUseAdAuthentication() {
			return useAdAuthentication;
		}
		public void setUseAdAuthentication(boolean useAdAuthentication) {
			this.useAdAuthentication = useAdAuthentication;
		}
		public List<String> getRemoteHostAddresses() {
			return remoteHostAddresses;
		}
		public void setRemoteHostAddresses(List<String> remoteHostAddresses) {
			this.remoteHostAddresses = remoteHostAddresses;
		}
		
		public ShareUpdate getShareUpdate() {
			return shareUpdate;
		}
		public void setShareUpdate(ShareUpdate shareUpdate) {
			this.shareUpdate = shareUpdate;
		}
		public String getDestinationType() {
			return destinationType;
		}
		public void setDestinationType(String destinationType) {
			this.destinationType = destinationType;
		}
		public String getCloudServiceType() {
			return cloudServiceType;
		}
		public void setCloudServiceType(String cloudServiceType) {
			this.cloudServiceType = cloudServiceType;
		}
		public String getCloudServiceUrl() {
			return cloudServiceUrl;
		}
		public void setCloudServiceUrl(String cloudServiceUrl) {
			this.cloudServiceUrl = cloudServiceUrl;
		}
		public String getBucket() {
			return bucket;
		}
		public void setBucket(String bucket) {
			this.bucket = bucket;
		}
		public String getCloudServiceInterface() {
			return cloudServiceInterface;
		}
		public void setCloudServiceInterface(String cloudServiceInterface) {
			this.cloudServiceInterface = cloudServiceInterface;
		}
		public Certificate getCertificate() {
			return certificate;
		}
		public void setCertificate(Certificate certificate) {
			this.certificate = certificate;
		}
		public ApplicationCredentials.Credentials getEncryptionCredential() {
			return encryptionCredential;
		}
		public void setEncryptionCredential(ApplicationCredentials.Credentials encryptionCredential) {
			this.encryptionCredential = encryptionCredential;
		}
		
		
	}
	
	/**
	 * Holds rpo as an untyped Object, so whoever sets it and whoever reads it must agree on its
	 * shape.
	 */
	public static class Settings {
		private Object rpo;

		public Object getRpo() {
			return rpo;
		}

		public void setRpo(Object rpo) {
			this.rpo = rpo;
		}
		
		
	}
	
	/**
	 * Exposed through getIsBackupSuccess and setIsBackupSuccess rather than an is-prefixed getter
	 * like the other booleans here. It reads false until set.
	 */
	private boolean isBackupSuccess;
	
	
	private String name;
	private String primaryKey;
	private String subType;
	
	/**
	 * url and location are plain strings with no format check.
	 */
	private String url;
	
	private String location;
	
	/**
	 * The three metadata fields are untyped Objects passed through unchanged, so callers must
	 * agree on their structure.
	 */
	private Object appMetadata;;
	private Object snapshotBackupMetadata;
	private Object logMetadata;
	/**
	 * Separate destinations for data and for logs. They may be the same object or different ones,
	 * and either may be null.
	 */
	private BackupDestination backupDestination;;
	private BackupDestination logDestination;;
	private Settings settings;
	/**
	 * The map is held by reference, so later changes to the caller's map are visible through
	 * getDbOptions.
	 */
	private Map<String, Object> dbOptions;
	/**
	 * Retention is kept as a string, not a number, so any parsing or range check is left to
	 * whoever reads the value.
	 */
	private String logRetentionDays;
	
	/**
	 * Stored under instanceId, although the parameter of setInstanceId is named instancePk; the
	 * value is kept exactly as given.
	 */
	private String instanceId;
	
	private String databaseGroupPk;
	
	private String databaseGroup;
	/**
	 * Primitive, so it reads false until setTemporaryDisable is called.
	 */
	private boolean temporaryDisable;
	
	private boolean isLogDisabled;
	
	/**
	 * purgePrimaryLogs is a string rather than a boolean, and primary log retention comes as
	 * separate day and hour strings. This class neither combines nor reconciles them.
	 */
	private String purgePrimaryLogs;
	private String primaryLogRetentionDays;
	private String primaryLogRetentionHours;
	
	/**
	 * Reads false until setForceBase is called.
	 */
	private boolean forceBase;
	
	/**
	 * snapshotName is a single string, while snapshots holds AgentSnapshotInfo entries from
	 * ProtectionInfo. The class keeps the two independently.
	 */
	private String snapshotName;
	private List<ProtectionInfo.AgentSnapshotInfo> snapshots;
	
	private Object discoveryMetadata;
	
	
	/**
	 * Key and selection lists are stored by reference. Since no default list is created, null and
	 * empty remain distinct states.
	 */
	private List<String> labelPks;
	private List<String> folderPks;
	private List<String> slaSelections;
	
	/**
	 * Earlier backups, each with its own metadata and destination. The list stays null until
	 * setExpiredBackups is called.
	 */
	private List<ExpiredBackup> expiredBackups;
	

	/**
	 * Prefix strings are kept as given, with no check for duplicates or empty entries.
	 */
	private List<String> snapshotPrefixes;

	/**
	 * errorMessage and isBackupSuccess are set independently, and nothing here derives one from
	 * the other.
	 */
	private String errorMessage;

	
	/**
	 * The only constructor, so every instance is created with a name and primary key. setName and
	 * setPrimaryKey can still replace them later, and null arguments are stored as given.
	 */
	public DatabaseInputInfo(String name, String primaryKey) {
		this.name = name;
		this.primaryKey= primaryKey;
	}
	
	public String getName() {
		return name;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}
	
	

	public Object getAppMetadata() {
		return appMetadata;
	}

	public void setAppMetadata(Object appMetadata) {
		this.appMetadata = appMetadata;
	}
	
	

	public BackupDestination getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(BackupDestination backupDestination) {
		this.backupDestination = backupDestination;
	}

	public BackupDestination getLogDestination() {
		return logDestination;
	}

	public void setLogDestination(BackupDestination destination) {
		this.logDestination = destination;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	
	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public Object getLogMetadata() {
		return logMetadata;
	}

	public void setLogMetadata(Object logMetadata) {
		this.logMetadata = logMetadata;
	}
	
	public Map<String, Object> getDbOptions() {
		return dbOptions;
	}

	public void setDbOptions(Map<String, Object> dbOptions) {
		this.dbOptions = dbOptions;
	}

	public String getLogRetentionDays() {
		return logRetentionDays;
	}

	public void setLogRetentionDays(String logRetentionDays) {
		this.logRetentionDays = logRetentionDays;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String  instancePk) {
		this.instanceId = instancePk;
	}

	public String getDatabaseGroupPk() {
		return databaseGroupPk;
	}

	public void setDatabaseGroupPk(String databaseGroupPk) {
		this.databaseGroupPk = databaseGroupPk;
	}

	public String getDatabaseGroup() {
		return databaseGroup;
	}

	public void setDatabaseGroup(String databaseGroup) {
		this.databaseGroup = databaseGroup;
	}

	public void setTemporaryDisable(boolean tempDisable) {
		this.temporaryDisable = tempDisable;
	}

	public boolean isLogDisabled() {
		return isLogDisabled;
	}

	public void setLogDisabled(boolean isLogDisabled) {
		this.isLogDisabled = isLogDisabled;
	}

	public String getPurgePrimaryLogs() {
		return purgePrimaryLogs;
	}

	public void setPurgePrimaryLogs(String purge) {
		this.purgePrimaryLogs = purge;
	}

	public String getPrimaryLogRetentionDays() {
		return primaryLogRetentionDays;
	}

	public void setPrimaryLogRetentionDays(String days) {
		this.primaryLogRetentionDays = days;
	}

	public void setForceBase(boolean force) {
		this.forceBase = force;
	}

	public boolean isForceBase() {
		return forceBase;
	}
	
	public boolean getIsBackupSuccess() {
		return isBackupSuccess;
	}

	public void setIsBackupSuccess(boolean isBackupSuccess) {
		this.isBackupSuccess = isBackupSuccess;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	

	/**
	 * Holds the same url and sessionId pair as ShareUpdate, but starts empty and is filled through
	 * setters, so either part can be null.
	 */
	public static class Certificate {
		private String url;
		
		private String sessionId;

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
		
		
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	

		
	public Object getSnapshotBackupMetadata() {
		return snapshotBackupMetadata;
	}

	public void setSnapshotBackupMetadata(Object snapshotBackupMetadata) {
		this.snapshotBackupMetadata = snapshotBackupMetadata;
	}
	
	
	

	public List<ProtectionInfo.AgentSnapshotInfo> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<ProtectionInfo.AgentSnapshotInfo> snapshots) {
		this.snapshots = snapshots;
	}
	
	

	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public Object getDiscoveryMetadata() {
		return discoveryMetadata;
	}

	public void setDiscoveryMetadata(Object discoveryMetadata) {
		this.discoveryMetadata = discoveryMetadata;
	}

	public List<String> getLabelPks() {
		return labelPks;
	}

	public void setLabelPks(List<String> labelPks) {
		this.labelPks = labelPks;
	}

	public List<String> getFolderPks() {
		return folderPks;
	}

	public void setFolderPks(List<String> folderPks) {
		this.folderPks = folderPks;
	}

	public List<String> getSlaSelections() {
		return slaSelections;
	}

	public void setSlaSelections(List<String> slaSelections) {
		this.slaSelections = slaSelections;
	}

	public String getPrimaryLogRetentionHours() {
		return primaryLogRetentionHours;
	}

	public void setPrimaryLogRetentionHours(String primaryLogRetentionHours) {
		this.primaryLogRetentionHours = primaryLogRetentionHours;
	}
	
	

	public List<String> getSnapshotPrefixes() {
		return snapshotPrefixes;
	}

	public void setSnapshotPrefixes(List<String> snapshotPrefixes) {
		this.snapshotPrefixes = snapshotPrefixes;
	}

	/**
	 * An earlier backup identified by backupId, carrying its own untyped appMetadata and a
	 * BackupDestination. It holds no reference to the enclosing DatabaseInputInfo.
	 */
	public static class ExpiredBackup {
		private String backupId;
		private Object appMetadata;
		private BackupDestination backupDestination;
		
		
		public String getBackupId() {
			return backupId;
		}
		public void setBackupId(String backupId) {
			this.backupId = backupId;
		}
		public Object getAppMetadata() {
			return appMetadata;
		}
		public void setAppMetadata(Object appMetadata) {
			this.appMetadata = appMetadata;
		}
		public BackupDestination getBackupDestination() {
			return backupDestination;
		}
		public void setBackupDestination(BackupDestination backupDestination) {
			this.backupDestination = backupDestination;
		}
		
		
	}

	public List<ExpiredBackup> getExpiredBackups() {
		return expiredBackups;
	}

	public void setExpiredBackups(List<ExpiredBackup> expiredBackups) {
		this.expiredBackups = expiredBackups;
	}
	
	
	
}
