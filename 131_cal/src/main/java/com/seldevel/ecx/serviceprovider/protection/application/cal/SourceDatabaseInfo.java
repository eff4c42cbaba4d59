/*
 * Holds the working state of one database during a protection run. It is seeded from a catalog
 * DatabaseInfo, and workers then fill in per-database results: pre- and post-backup outcomes,
 * block-level, log, snapshot and object-storage backup details, and per-app-server metadata maps.
 * Many of its getters read typed values out of the loosely typed assocOptions map and fall back to
 * a default whenever a key is missing or has the wrong type. Two objects are equal when their ids
 * match, so instances behave as set or map keys by database primary key.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupWorker;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ErrorMessages;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ManageableResource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Identity is the id field alone (see equals and hashCode), so changing the id of an instance
 * already held in a hash-based collection leaves it filed under the old hash.
 */
public class SourceDatabaseInfo implements IdentifiableSourceInfo, ManageableResource {
	private String name;
	private String id;
	private boolean preBackupSuccess;
    private boolean postBackupSuccess;
    private boolean prottected;
    private boolean skipped;
    private boolean logBackupSkippedBySpp;
    private DatabaseInfo catalogDatabaseInfo;
    private DatabaseInfo discoverDatabaseInfo;
    /**
     * Starts as the immutable empty set, so adding to what getVolumes returns before setVolumes
     * has been called throws UnsupportedOperationException.
     */
    private Set<SourceVolumeInfo> volumes = Collections.emptySet();
    private BliBackupInfo bliBackupInfo;
    private LogBackupInfo logBackupInfo;
    private SnapshotBackupInfo snapshotBackupInfo;
    private ObjectStorageBackupInfo objectStorageBackupInfo;
    /**
     * Keyed by app server id and safe for concurrent puts from several server workers;
     * ConcurrentHashMap rejects null keys and values, so a null appServerId passed to the add
     * methods throws NullPointerException.
     */
    private Map<String, Object> appMetadata = new ConcurrentHashMap<String, Object>(); // Application metadata's from all servers.
    private Map<String, Object> logBackupMetadata = new ConcurrentHashMap<String, Object>(); // logBackupMetadata from all servers.
    private Map<String, Object> snapshotBackupMetadata = new ConcurrentHashMap<String, Object>(); // snapshotBackupMetadata from all servers.
    private String appMetadataType;
    private String logBackupMetadataType;
	private String snapshotBackupMetadataType;
    private String backupDocumentFile;
    private String backupDocumentKey;
    private long recoveryTimeStamp;
    private String recoveryTransactionId;
    /**
     * May be null, and every option reader below checks for that first and returns its default
     * (false, 0, null or an empty object) instead of failing.
     */
    private Map<String, Object> assocOptions;
    /**
     * A plain HashMap, unlike the metadata maps above, so concurrent writers need their own
     * coordination.
     */
    private Map<String, InstanceInfo> appServerToInstanceMap = new HashMap<String, InstanceInfo>();
    private InstanceInfo protectedInstanceInfo;
    private String bliBackupDestVolumePk;
    private String logBackupDestVolumePk;
    /**
     * Final and shared for the life of the object: messages build up across
     * appendToLastErrorMessage calls until clearAllMessages is called.
     */
    private final ErrorMessages errorMessage = new ErrorMessages();
    private String bliBackupServer;
    private List<String> backupPaths;
    private String downloadFilePath;
    private String urlPrefix;
	/**
	 * Three states: null means no agent has reported yet, and islogBackupSkippedByAgent maps that
	 * to false.
	 */
	private java.lang.Boolean logBackupSkippedByAgent;
	private Object discoveryMetadata;
	/**
	 * Backed by a HashSet, so adding the same selection twice keeps one entry.
	 */
	private Set<String> slaSelections = new HashSet<String>();
	private boolean progressUpdated;
	private boolean isReplicationPartial;
	private ProtectionInfo.LogBackupMethod logBackupMethod;
	private boolean isBackupSuccess;
	private BliBackupWorker.TargetInfo targetInfo;

    /**
     * dbInfo must not be null, since name and id are read from it at once; discoverDatabaseInfo
     * stays null until setDiscoverDatabaseInfo is called.
     */
    public SourceDatabaseInfo(DatabaseInfo dbInfo) {
        this.name = dbInfo.getName();
        this.id = dbInfo.getPrimaryKey();
        this.catalogDatabaseInfo = dbInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    @Override
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubType() {
		// Guards against the catalog info having been set to null through setCatalogDatabaseInfo.
		if (catalogDatabaseInfo == null) return null;
		return catalogDatabaseInfo.getSubType();
	}
	
	public boolean getIsBackupSuccess() {
		return isBackupSuccess;
	}

	public void setIsBackupSuccess(boolean isBackupSuccess) {
		this.isBackupSuccess = isBackupSuccess;
	}

	public boolean isPreBackupSuccess() {
		return preBackupSuccess;
	}

	public void setPreBackupSuccess(boolean preBackupSuccess) {
		this.preBackupSuccess = preBackupSuccess;
	}

	public boolean isPostBackupSuccess() {
		return postBackupSuccess;
	}

	public void setPostBackupSuccess(boolean postBackupSuccess) {
		this.postBackupSuccess = postBackupSuccess;
	}
	
	public boolean isProtected() {
		return prottected;
	}

	public void setProtected(boolean prottected) {
		this.prottected = prottected;
	}

	public DatabaseInfo getCatalogDatabaseInfo() {
		return catalogDatabaseInfo;
	}

	public void setCatalogDatabaseInfo(DatabaseInfo catalogDatabaseInfo) {
		this.catalogDatabaseInfo = catalogDatabaseInfo;
	}

	public DatabaseInfo getDiscoverDatabaseInfo() {
		return discoverDatabaseInfo;
	}

	public void setDiscoverDatabaseInfo(DatabaseInfo discoverDatabaseInfo) {
		this.discoverDatabaseInfo = discoverDatabaseInfo;
	}

	public Set<SourceVolumeInfo> getVolumes() {
		return volumes;
	}

	public void setVolumes(Set<SourceVolumeInfo> volumes) {
		this.volumes = volumes;
	}

	public BliBackupInfo getBliBackupInfo() {
		return bliBackupInfo;
	}

	public void setBliBackupInfo(BliBackupInfo bliBackupInfo) {
		this.bliBackupInfo = bliBackupInfo;
	}
	
	public LogBackupInfo getLogBackupInfo() {
		return logBackupInfo;
	}
	
	public void setLogBackupInfo(LogBackupInfo info) {
		logBackupInfo = info;
	}
	
	public SnapshotBackupInfo getSnapshotBackupInfo() {
		return snapshotBackupInfo;
	}
	
	public void setSnapshotBackupInfo(SnapshotBackupInfo snapshotBackupInfo) {
		this.snapshotBackupInfo = snapshotBackupInfo;
	}
	
	public ObjectStorageBackupInfo getObjectStorageBackupInfo() {
		return objectStorageBackupInfo;
	}
	
	public void setObjectStorageBackupInfo(ObjectStorageBackupInfo objectStorageBackupInfo) {
		this.objectStorageBackupInfo = objectStorageBackupInfo;
	}

	public Map<String,Object> getAppMetadata() {
		return appMetadata;
	}
	
	public void addToAppMetadata(String appServerId, String appServerAddress, Object appMetadata) {
		
		// Each value is wrapped with the server id and address, so readers of the map can tell
		// which server produced it; a later call for the same server id replaces the earlier
		// entry.
		BackupMetaData.MetaData metaData = new BackupMetaData.MetaData(appServerId, appServerAddress, appMetadata);
		this.appMetadata.put(appServerId, metaData);
	}
	
	public Map<String,Object> getLogBackupMetadata() {
		return logBackupMetadata;
	}
	
	public void addToLogBackupMetadata(String appServerId, String appServerAddress, Object logMetadata) {
		
		// Same wrapping and replace-on-same-server rule as addToAppMetadata.
		BackupMetaData.MetaData metaData = new BackupMetaData.MetaData(appServerId, appServerAddress, logMetadata);
		this.logBackupMetadata.put(appServerId, metaData);
	}
	
	public Map<String,Object> getSnapshotBackupMetadata() {
		return snapshotBackupMetadata;
	}
	
	public void addToSnapshotBackupMetadata(String appServerId, String appServerAddress, Object snapshotMetadata) {
		
		// Same wrapping and replace-on-same-server rule as addToAppMetadata.
		BackupMetaData.MetaData metaData = new BackupMetaData.MetaData(appServerId, appServerAddress, snapshotMetadata);
		this.snapshotBackupMetadata.put(appServerId, metaData);
	}

	public String getAppMetadataType() {
		return appMetadataType;
	}
	
	public String getLogBackupMetadataType() {
		return logBackupMetadataType;
	}
	
	public String getSnapshotBackupMetadataType() {
		return snapshotBackupMetadataType;
	}

	public void setAppMetadataType(String type) {
		this.appMetadataType = type;
	}
	
	public void setLogBackupMetadataType(String type) {
		this.logBackupMetadataType = type;
	}
	
	public void setSnapshotBackupMetadataType(String type) {
		this.snapshotBackupMetadataType = type;
	}

	public String getBackupDocumentFile() {
		return backupDocumentFile;
	}

	public void setBackupDocumentFile(String backupDocumentFile) {
		this.backupDocumentFile = backupDocumentFile;
	}

	public String getBackupDocumentKey() {
		return backupDocumentKey;
	}

	public void setBackupDocumentKey(String key) {
		this.backupDocumentKey = key;
	}

	public long getRecoveryTimeStamp() {
		return recoveryTimeStamp;
	}

	public void setRecoveryTimeStamp(long recoveryTimeStamp) {
		this.recoveryTimeStamp = recoveryTimeStamp;
	}

	public Map<String, Object> getAssocOptions() {
		return assocOptions;
	}
	
	public void setAssocOptions(Map<String, Object> options) {
		assocOptions = options;
	}

	public void addToAppServerToInstanceMap(String appServerId, InstanceInfo instance) {
		// A second instance for the same app server id replaces the first.
		appServerToInstanceMap.put(appServerId, instance);
	}
	
	public InstanceInfo getInstanceForAppServer(String appServerId) {
		return appServerToInstanceMap.get(appServerId);
	}

	public InstanceInfo getProtectedInstanceInfo() {
		return protectedInstanceInfo;
	}

	public void setProtectedInstanceInfo(InstanceInfo protectedInstanceInfo) {
		this.protectedInstanceInfo = protectedInstanceInfo;
	}

	public String getBliBackupDestVolumePk() {
		return bliBackupDestVolumePk;
	}

	public void setBliBackupDestVolumePk(String bliBackupDestVolumePk) {
		this.bliBackupDestVolumePk = bliBackupDestVolumePk;
	}

	public String getLogBackupDestVolumePk() {
		return logBackupDestVolumePk;
	}

	public void setLogBackupDestVolumePk(String logBackupDestVolumePk) {
		this.logBackupDestVolumePk = logBackupDestVolumePk;
	}

	public boolean isLogBackupSuccess() {
		// A log backup counts as successful only if all of these hold: the log info exists, the
		// accumulated result is success, the log target has a storage snapshot, and the agent did
		// not report a skip. For example, a successful log copy whose target was never snapshotted
		// returns false.
		if (logBackupInfo == null) return false;
		
		if ((logBackupInfo.isLogBackupSuccess() == true) && (logBackupInfo.isLogTargetVolumeSnapshotted() == true) && 
				!(islogBackupSkippedByAgent())) {
			return true;
		}
		return false;
	}
	
	public Map<String, Object> getDbOptions()
	{
		// A fresh map on each call, so callers may change it without affecting assocOptions.
		Map<String, Object> databaseOptions = new HashMap<String, Object>();
		int maxParallelStreams = getMaxParallelStreams();
		// A missing, non-numeric or zero maxParallelStreams leaves out both stream keys together,
		// dbFilesForParallelStreams included.
		if(maxParallelStreams != 0)
		{
			databaseOptions.put("maxParallelStreams", maxParallelStreams);
			// May put a null value here when the files option is absent or not a String.
			databaseOptions.put("dbFilesForParallelStreams", getDbFilesForParallelStreams());
		}
		
		Map<String, Object> agentOptions = getAgentOptions();
		if(agentOptions != null)
		{  
			// Agent options are merged last, so they override the stream keys. For example,
			// maxParallelStreams 4 at the top level and 8 inside agentOptions yields 8.
			databaseOptions.putAll(agentOptions);
		}
		
		return databaseOptions;
	}

	/**
	 * Returns the nested agentOptions map itself when it is present and an empty new map
	 * otherwise, so the result is never null; the unchecked cast does not verify that the keys are
	 * Strings.
	 */
	private Map<String, Object> getAgentOptions() {
		Map<String, Object> agentOptions =  new HashMap<String, Object>();
				
		if (assocOptions == null) {
			return agentOptions;
		}
		
		Object objAgentOptions = assocOptions.get("agentOptions");
		if (!(objAgentOptions instanceof Map<?,?>)) {
			return agentOptions;
		}
		agentOptions = (Map<String,Object>)objAgentOptions;
		
		return agentOptions;
	}
	
	private int getMaxParallelStreams()
	{
		if (assocOptions == null) {
			return 0;
		}
		Object objMaxParallelStreams = assocOptions.get("maxParallelStreams");
		if (!(objMaxParallelStreams instanceof Number)) {
			return 0;
		}
		// A fractional value is truncated, so 4.7 becomes 4; a negative number passes through and
		// counts as set in getDbOptions.
		return ((Number)objMaxParallelStreams).intValue();
	}
	
	private String getDbFilesForParallelStreams()
	{
		if (assocOptions == null) {
			return null;
		}
		Object dbFilesForParallelStreams = assocOptions.get("dbFilesForParallelStreams");
		if (!(dbFilesForParallelStreams instanceof String)) {
			return null;
		}
		return (String)dbFilesForParallelStreams;
	}

	
	public boolean islogBackupSkippedBySpp() {
		return logBackupSkippedBySpp;
	}

	/**
	 * Setting this to true makes isLogBackupSelected return false whatever the options say.
	 */
	public void setlogBackupSkippedBySpp(boolean lgBackupSkippedBySpp) {
		this.logBackupSkippedBySpp = lgBackupSkippedBySpp;
	}
	
	public boolean islogBackupSkippedByAgent() {
		if( logBackupSkippedByAgent == null)
			return false;
		else
			return logBackupSkippedByAgent;
	}

	// Stays true only while every report says the log backup was skipped.
	public void setlogBackupSkippedByAgent(boolean lgBackupSkippedByAgent) {
		// The first report seeds true and is then ANDed with the reported value. For example,
		// reports true then true give true, while true, false, true give false, and later reports
		// cannot bring it back.
		if( logBackupSkippedByAgent == null )
			logBackupSkippedByAgent = new Boolean(true);
		
		logBackupSkippedByAgent &= lgBackupSkippedByAgent;
	}

	public boolean isLogBackupSelected() {
		
		// A skip decided here wins over the configured options.
		if (logBackupSkippedBySpp)
			return false;
		if (assocOptions == null) {
			return false;
		}
		
		// The flag lives in the nested "logbackup" map; only a real Boolean under
		// "performlogbackup" counts, so a string such as "true" yields false.
		Object objLogBackupOptions = assocOptions.get("logbackup");
		if (!(objLogBackupOptions instanceof Map<?,?>)) {
			return false;
		}
		Map<String, Object> logBackupOptions = (Map<String,Object>)objLogBackupOptions;
		
		Object objPerformLogBackup = logBackupOptions.get("performlogbackup");
		if (!(objPerformLogBackup instanceof Boolean)) {
			return false;
		}
		
		return ((Boolean)objPerformLogBackup);
	}
	
	 public long getLogBackupSLA() { 
			
		 // Unlike the other log options, the SLA is read from the top level of assocOptions, not
		 // from the nested "logbackup" map.
		 if (assocOptions == null) {
			 return 0;
		 }
		 Object objLogBackupSla = assocOptions.get("logBackupSLA");
			
			if (!(objLogBackupSla instanceof Number)) {
				return 0;
			}
			
			Number logBackupSLA = (Number)objLogBackupSla;
			// Non-integer numbers are truncated by longValue.
			return logBackupSLA.longValue();
		}
	 
	 /**
	  * Returns the raw "rpo" value with no type check, so callers get whatever type was stored, or
	  * null when the value or either map is absent.
	  */
	 public Object getLogBackupRpo() { 
		 
		if (assocOptions == null) {
			return null;
		}
		
		Object objLogBackupOptions = assocOptions.get("logbackup");
		if (!(objLogBackupOptions instanceof Map<?,?>)) {
			return null;
		}
		Map<String, Object> logBackupOptions = (Map<String,Object>)objLogBackupOptions;
		
		Object objRpo = logBackupOptions.get("rpo");
		return objRpo;
	}
	
	 public boolean isPurgePrimaryLogs() {
			
			if (assocOptions == null) {
				return false;
			}
			
			Object objLogBackupOptions = assocOptions.get("logbackup");
			if (!(objLogBackupOptions instanceof Map<?,?>)) {
				return false;
			}
			Map<String, Object> logBackupOptions = (Map<String,Object>)objLogBackupOptions;
			
			// Only a Boolean value is honoured; any other type, or no value, means false.
			Object objPurgePrimaryLogs = logBackupOptions.get("purgePrimaryLogs");
			if (!(objPurgePrimaryLogs instanceof Boolean)) {
				return false;
			}
			
			return ((Boolean)objPurgePrimaryLogs);
		}
	 public String getPrimaryLogRetentionDays() { 		
		
		if (assocOptions == null) {
			return null;
		}
		
		Object objLogBackupOptions = assocOptions.get("logbackup");
		if (!(objLogBackupOptions instanceof Map<?,?>)) {
			return null;
		}
		Map<String, Object> logBackupOptions = (Map<String,Object>)objLogBackupOptions;
		
		Object objPurgePrimaryLogs = logBackupOptions.get("primaryLogRetentionDays");
		if (!(objPurgePrimaryLogs instanceof Number)) {
			return null;
		}
		Number primaryLogRetentionDays = (Number) objPurgePrimaryLogs;
		// Number.toString keeps the stored type's form: an Integer 7 gives "7", but a Double 7.0
		// gives "7.0".
		return primaryLogRetentionDays.toString();
	}
	 
	/**
	 * Plain holder of string-typed truncation settings; fields left unset stay null.
	 */
	public static class PrimaryLogTruncationInfo {
		 
		private String purgePrimaryLogs;
		private String primaryLogRetentionHours;
		private String primaryLogRetentionDays;
		
		public String getPurgePrimaryLogs() {
			return purgePrimaryLogs;
		}
		public void setPurgePrimaryLogs(String purgePrimaryLogs) {
			this.purgePrimaryLogs = purgePrimaryLogs;
		}
		public String getPrimaryLogRetentionHours() {
			return primaryLogRetentionHours;
		}
		public void setPrimaryLogRetentionHours(String primaryLogRetentionHours) {
			this.primaryLogRetentionHours = primaryLogRetentionHours;
		}
		public String getPrimaryLogRetentionDays() {
			return primaryLogRetentionDays;
		}
		public void setPrimaryLogRetentionDays(String primaryLogRetentionDays) {
			this.primaryLogRetentionDays = primaryLogRetentionDays;
		}		
	}

	/**
	 * Builds the truncation settings from the nested "logbackup" map. Nothing is set unless a
	 * Boolean is stored under "purgePrimaryLogs"; only its type is checked here, not its value.
	 */
	public PrimaryLogTruncationInfo getPrimaryLogTruncationInfo() { 		
		 
		 PrimaryLogTruncationInfo primaryLogTruncationInfo = new PrimaryLogTruncationInfo();
		 
		 if (assocOptions == null) {
				return primaryLogTruncationInfo;
			}
			
			Object objLogBackupOptions = assocOptions.get("logbackup");
			if (!(objLogBackupOptions instanceof Map<?,?>)) {
				return primaryLogTruncationInfo;
			}
			Map<String, Object> logBackupOptions = (Map<String,Object>)objLogBackupOptions;
			
			Object objPurgePrimaryLogs = logBackupOptions.get("purgePrimaryLogs");
			if (!(objPurgePrimaryLogs instanceof Boolean)) {
				return primaryLogTruncationInfo;
			}
			   
			 // Each later key that is present overwrites the mode, so hours win over days and days
			 // win over the immediate mode.
			 objPurgePrimaryLogs = logBackupOptions.get("purgePrimaryLogsImmediatelyAfterLogBackup");
			 if ((objPurgePrimaryLogs instanceof Boolean)) {
				 Boolean deleteImmediately = (Boolean)objPurgePrimaryLogs;
				 if (deleteImmediately) {
					 primaryLogTruncationInfo.setPurgePrimaryLogs("IMMEDIATELY_AFTER_LOGBACKUP");
				 }
				 
			 }
			 
			  // For example, primaryLogRetentionDays 3 and primaryLogRetentionHours 12 give mode
			  // AFTER_HOURS, with days "3" and hours "12" both filled in.
			  objPurgePrimaryLogs = logBackupOptions.get("primaryLogRetentionDays");
			  if( (objPurgePrimaryLogs instanceof Number )) {
				  Number primaryLogRetentionDays = (Number)objPurgePrimaryLogs;
				  primaryLogTruncationInfo.setPurgePrimaryLogs("AFTER_DAYS");
				  primaryLogTruncationInfo.setPrimaryLogRetentionDays(primaryLogRetentionDays.toString());
			  }
			  
			  objPurgePrimaryLogs = logBackupOptions.get("primaryLogRetentionHours");
			  if( (objPurgePrimaryLogs instanceof Number )) {
				  Number primaryLogRetentionHours = (Number)objPurgePrimaryLogs;
				  primaryLogTruncationInfo.setPurgePrimaryLogs("AFTER_HOURS");
				  primaryLogTruncationInfo.setPrimaryLogRetentionHours(primaryLogRetentionHours.toString());
			  }
			  
			  return primaryLogTruncationInfo;
		}
	
	public String getBackupPreferredNode()
	{
		
		if (assocOptions == null) {
			return null;
		}
		
		Object objBackupPreferredNode = assocOptions.get("backupPreferredNode");
		// Any non-String value, for example a number, is treated as no preference.
		if (!(objBackupPreferredNode instanceof String)) {
			return null;
		}
		
		String preferredNode = (String)objBackupPreferredNode;
		return preferredNode;
		
	}
	
	public String getRecoveryTransactionId() {
		return recoveryTransactionId;
	}

	public void setRecoveryTransactionId(String recoveryTransactionId) {
		this.recoveryTransactionId = recoveryTransactionId;
	}
	
	public String getLastErrorMessage() {
		// Delegates to the shared ErrorMessages instance, which owns the formatting of what has
		// been accumulated.
		return errorMessage.getErrorMessages();
	}

	public int getLastErrorMessagesCount() {
		return errorMessage.errorMessagesCount();
	}

	public void appendToLastErrorMessage(final String message) {
		this.errorMessage.appendErrorMessage(message);
	}

	public void clearAllMessages() {
		this.errorMessage.clearAllMessages();
	}
	
	/**
	 * Block-level backup results. Despite their names, the transfer setters add to running totals,
	 * so several streams can report their share.
	 */
	public static class BliBackupInfo {
        private BliBackupTargetInfo bliBackupTargetInfo;
        private boolean isBliAgentBackupSuccess;
        private long transferDuration = 0;
        private long transferSize = 0;
        
		public BliBackupTargetInfo getBliBackupTargetInfo() {
			return bliBackupTargetInfo;
		}
		public void setBliBackupTargetInfo(BliBackupTargetInfo bliBackupTargetInfo) {
			this.bliBackupTargetInfo = bliBackupTargetInfo;
		}
		public boolean isBliAgentBackupSuccess() {
			return isBliAgentBackupSuccess;
		}
		public void setBliAgentBackupSuccess(boolean isBliAgentBackupSucess) {
			this.isBliAgentBackupSuccess = isBliAgentBackupSucess;
		}
		public boolean isTargetVolumeSnapshotted() {
			if (bliBackupTargetInfo == null) return false;
			// Counts as snapshotted only when the target info has a storage snapshot object
			// attached.
			return (bliBackupTargetInfo.getStorageSnapshot() != null);
		}
		
		public long getTransferDuration() {
			return transferDuration;
		}
		
		/**
		 * Adds to the total rather than replacing it; synchronized so concurrent adds are not
		 * lost. For example, calls with 30 and 45 leave 75.
		 */
		public synchronized void setTransferDuration(long transferDuration) {
			this.transferDuration += transferDuration;
		}
		
		public long getTransferSize() {
			return transferSize;
		}
		
		/**
		 * Accumulates like setTransferDuration, so calls with 100 and 50 leave 150.
		 */
		public synchronized void setTransferSize(long transferSize) {
			this.transferSize += transferSize;
		}
		
		public String getLastErrorMessage(){
			if (null == bliBackupTargetInfo) return null;
			return bliBackupTargetInfo.getLastErrorMessage();

		}
	}

	public String getBliBackupServer() {
		return bliBackupServer;
	}

	public void setBliBackupServer(String bliBackupServer) {
		this.bliBackupServer = bliBackupServer;
	}

	/**
	 * Builds a suffix for status text from the block-level backup server and the transfer totals.
	 */
	public String getAdditionalProtectionInfo() {
		StringBuilder additionalInfo = new StringBuilder();
		
		if (bliBackupServer != null) {
			additionalInfo.append(" (Server: ");
			additionalInfo.append(bliBackupServer);
		}
		
		if (bliBackupInfo != null) {
			long transferSize = bliBackupInfo.getTransferSize();
			long transferDuration = bliBackupInfo.getTransferDuration();
			long transferThrou = 0;
			
			// Statistics are added only when some duration was recorded, which also avoids
			// dividing by zero. Throughput uses integer division: 1000 bytes over 3 seconds gives
			// 333 bytes per second.
			if (transferDuration > 0) {
				transferThrou = transferSize/transferDuration;
				
				additionalInfo.append(", Transfer Size: ");
				additionalInfo.append(ByteConversionUtil.byteToSize(transferSize, 1));
				additionalInfo.append(", Duration: ");
				additionalInfo.append(String.valueOf(transferDuration));
				additionalInfo.append(" second, Throughput: ");
				additionalInfo.append(ByteConversionUtil.byteToSize(transferThrou, 1));
				additionalInfo.append("/sec");
			}
			additionalInfo.append(")");
		}		
		
		return additionalInfo.toString();
	}
	
    @Override
	public boolean equals(Object obj) {
		if (obj == null) {
	        return false;
	    }

		if (!(obj instanceof SourceDatabaseInfo)) {
	        return false;
	    }

		if (obj == this) {
	        return true;
	    }

		SourceDatabaseInfo rhs = (SourceDatabaseInfo) obj;
		// Requires a non-null id; two objects with the same id are equal even if every other field
		// differs.
		return id.equals(rhs.getId());
	}

	@Override
	public int hashCode() {
		// Must stay consistent with equals, so both rely only on id.
		return id.hashCode();
	}
	
	@Override
	public String toString() {
		return name + " (" + id + ")"; 
	}
	
	/**
	 * Log backup result across possibly several servers, with success kept as a running AND.
	 */
	public static class LogBackupInfo {
        private BliBackupTargetInfo logBackupTargetInfo;
        private Boolean logBackupSuccess;
        
		public BliBackupTargetInfo getLogBackupTargetInfo() {
			return logBackupTargetInfo;
		}
		public void setLogBackupTargetInfo(BliBackupTargetInfo backupTargetInfo) {
			this.logBackupTargetInfo = backupTargetInfo;
		}
		public boolean isLogBackupSuccess() {
			// Null means no result has been reported yet, and that reads as failure.
			if( logBackupSuccess == null )
				return false;
			else
				return logBackupSuccess;
		}
		// Stays true only while every reported result is a success.
		public synchronized void setLogBackupSuccess(boolean logBackupSuccess) {
			// The first call seeds the value with the reported result, and every call then ANDs it
			// in. For example, true then false gives false; a first report of false stays false.
			if( this.logBackupSuccess == null )
				this.logBackupSuccess = new Boolean(logBackupSuccess);
			
			this.logBackupSuccess &= logBackupSuccess;
		}
		public boolean isLogTargetVolumeSnapshotted() {
			if (logBackupTargetInfo == null) return false;
			// Same snapshot test as BliBackupInfo.isTargetVolumeSnapshotted, applied to the log
			// target.
			return (logBackupTargetInfo.getStorageSnapshot() != null);
		}
	}
	
	/**
	 * Plain holder of the agent snapshot outcome and its details; nothing here accumulates.
	 */
	public static class SnapshotBackupInfo {
	        private boolean isAgentSnapshotBackupSuccess;
	        private ProtectionInfo.AgentSnapshotInfo agentSnapshotInfo;
	        
		public boolean isAgentSnapshotBackupSuccess() {
				return isAgentSnapshotBackupSuccess;
			}

		public void setAgentSnapshotBackupSuccess(boolean isAgentSnapshotBackupSuccess) {
				this.isAgentSnapshotBackupSuccess = isAgentSnapshotBackupSuccess;
			}

		public ProtectionInfo.AgentSnapshotInfo getAgentSnapshotInfo() {
				return agentSnapshotInfo;
			}

		public void setAgentSnapshotInfo(ProtectionInfo.AgentSnapshotInfo agentSnapshotInfo) {
				this.agentSnapshotInfo = agentSnapshotInfo;
			}
	}
	
	/**
	 * Object-storage backup result; as in BliBackupInfo, the transfer setters add to synchronized
	 * running totals instead of replacing them.
	 */
	public static class ObjectStorageBackupInfo {
        private boolean isObjectStorageBackupSuccess;
        private ProtectionInfo.ObjectStorageInfo objectStorageInfo;
        private long transferDuration = 0;
        private long transferSize = 0;
        
		public boolean isObjectStorageBackupSuccess() {
			return isObjectStorageBackupSuccess;
		}
		public void setObjectStorageBackupSuccess(boolean isObjectStorageBackupSuccess) {
			this.isObjectStorageBackupSuccess = isObjectStorageBackupSuccess;
		}
		public ProtectionInfo.ObjectStorageInfo getObjectStorageInfo() {
			return objectStorageInfo;
		}
		public void setObjectStorageInfo(ProtectionInfo.ObjectStorageInfo objectStorageInfo) {
			this.objectStorageInfo = objectStorageInfo;
		}
		public long getTransferDuration() {
			return transferDuration;
		}
		/**
		 * Adds to the total, so calls with 10 and 20 leave 30.
		 */
		public synchronized void setTransferDuration(long transferDuration) {
			this.transferDuration += transferDuration;
		}
		public long getTransferSize() {
			return transferSize;
		}
		/**
		 * Adds to the running total in the same way as setTransferDuration.
		 */
		public synchronized void setTransferSize(long transferSize) {
			this.transferSize += transferSize;
		}
	}
	
	public InstanceInfo getDiscoveryInstance() {
		InstanceInfo instanceInfo = null;
		// Returns null when no instance has been registered.
		if( appServerToInstanceMap == null || appServerToInstanceMap.size() == 0 ) 
			return instanceInfo;
		
		Collection<InstanceInfo> instances = appServerToInstanceMap.values();
		if( instances == null || instances.size() == 0) 
			return instanceInfo;
		
		// Returns the first non-null instance in HashMap iteration order, which is unspecified, so
		// with several servers the choice does not follow insertion order.
		for(InstanceInfo instance: instances) {
			if( instance != null ) {
				return instance;
			}
		}
		
		return instanceInfo;
	}

	public Long getUsedSize() {
		// Falls back to zero until discovery info has been set.
		return discoverDatabaseInfo != null
				? discoverDatabaseInfo.getUsedSize() : 0l;
	}

	public List<String> getBackupPaths() {
		return backupPaths;
	}

	public void setBackupPaths(List<String> backupPaths) {
		this.backupPaths = backupPaths;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public String getUniqueKey() {
		// Delegates to getId, so the unique key changes whenever the id is changed.
		return getId();
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	/**
	 * A database group takes precedence over the instance. For example, pk "d1", appType "sql",
	 * instancePk "i1" and no group give "/api/application/sql/instance/i1/database/d1"; with group
	 * "g1" the path is "/api/application/sql/databasegroup/g1/database/d1".
	 */
	public void setUrlPrefix(String pk, String appType, String instancePk, String dbGroupPk) {
		StringBuilder builder = new StringBuilder();
		builder.append("/api/application/");
		builder.append(appType);
		
		if(dbGroupPk != null) {
			builder.append("/databasegroup");
			builder.append("/" + dbGroupPk);
		}else {
			builder.append("/instance");
			builder.append("/" + instancePk);
		}
		builder.append("/database/");
		builder.append(pk);
			
		this.urlPrefix = builder.toString();
	}

	public Object getDiscoveryMetadata() {
		return discoveryMetadata;
	}

	public void setDiscoveryMetadata(Object discoveryMetadata) {
		this.discoveryMetadata = discoveryMetadata;
	}

	public Set<String> getSlaSelections() {
		return slaSelections;
	}

	public void addToSlaSelections(String slaSelection) {
		slaSelections.add(slaSelection);
	}
	
	public boolean isProgressUpdated() {
		return progressUpdated;
	}

	/**
	 * One-way flag: nothing here resets it to false.
	 */
	public void setProgressUpdated() {
		progressUpdated = true;
	}

	public boolean isReplicationPartial() {
		return isReplicationPartial;
	}

	public void setReplicationPartial(boolean isReplicationPartial) {
		this.isReplicationPartial = isReplicationPartial;
	}

	public ProtectionInfo.LogBackupMethod getLogBackupMethod() {
		return logBackupMethod;
	}

	public void setLogBackupMethod(ProtectionInfo.LogBackupMethod logBackupMethod) {
		this.logBackupMethod = logBackupMethod;
	}

	public BliBackupWorker.TargetInfo getTargetInfo() {
		return targetInfo;
	}

	public void setTargetInfo(BliBackupWorker.TargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}
	
}
