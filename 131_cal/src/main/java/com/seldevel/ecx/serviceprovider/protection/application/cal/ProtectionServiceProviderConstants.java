/*
 * Collects the shared string keys and numeric limits used by the application protection service
 * provider: Spring bean names for task executors, chunk executors and worker beans, task and chunk
 * type identifiers, policy specification keys, option names, storage and destination values, and
 * size limits. ProtectionTaskExecutorInstanceFactory keys its lookup table on five of the
 * TASK_TYPE values and turns each into one of the *_TASK_EXECUTOR_BEAN_NAME values, which it then
 * fetches from the Spring context. These strings are matched by exact value, so editing one
 * changes what gets looked up, not just a label, and both ends of a match must change together.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

public class ProtectionServiceProviderConstants {

    public final static String POLICY_TYPE = "serviceprovider.protection.application";
    public final static String POLICY_TYPE_NAME = "Protection Application";
    //TaskExecutor bean names. These names should match with the bean names defined in the spring configuration
    public final static String PROTECT_APPLICATION_JOB_EXECUTOR_BEAN_NAME = "protectApplicationJobExecutorCal";
    /**
     * Returned by ProtectionTaskExecutorInstanceFactory for TASK_TYPE_RESOLVE; a name here that
     * matches no bean makes the context's getBean call throw when that task type is requested,
     * because the static map itself checks nothing.
     */
    public final static String PROTECT_APPLICATION_RESOLVE_TASK_EXECUTOR_BEAN_NAME = "appProtectResolveTaskExecutorCal";
    public final static String PROTECT_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "appProtectResolveChunkExecutorCal";
    public final static String PROTECT_APPLICATION_PROTECTION_TASK_EXECUTOR_BEAN_NAME = "appProtectProtectionTaskExecutorCal";
    public final static String PROTECT_APPLICATION_LOG_BACKUP_TASK_EXECUTOR_BEAN_NAME = "appProtectLogBackupTaskExecutorCal";
    public final static String PROTECT_APPLICATION_REPLICATION_TASK_EXECUTOR_BEAN_NAME = "appProtectReplicationTaskExecutorCal";
    public final static String PROTECT_APPLICATION_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME = "appProtectProtectionChunkExecutorCal";
    public final static String PROTECT_APPLICATION_LOG_BACKUP_CHUNK_EXECUTOR_BEAN_NAME = "appProtectLogBackupChunkExecutorCal";
    public final static String PROTECT_APPLICATION_REPLICATION_CHUNK_EXECUTOR_BEAN_NAME = "appProtectReplicationChunkExecutorCal";
    /**
     * The two maintenance executor names drop the appProtect prefix that the other executor bean
     * names carry, so they must be copied exactly as written wherever the beans are declared.
     */
    public final static String PROTECT_APPLICATION_MAINTENANCE_TASK_EXECUTOR_BEAN_NAME = "appMaintenanceTaskExecutorCal";
    public final static String PROTECT_APPLICATION_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "appMaintenanceChunkExecutorCal";

    /**
     * Worker bean names, separate from the executor bean names above; the shown factory maps none
     * of them.
     */
    public final static String APPLICATION_PROTECTION_DISCOVERY_WORKER_BEAN = "appProtectionDiscoveryBean";
    public final static String APPLICATION_PROTECTION_LOGBACKUP_WORKER_BEAN = "appProtectionLogBackupBean";
    public final static String APPLICATION_PROTECTION_ON_DEMAND_LOGBACKUP_WORKER_BEAN = "appProtectionOnDemandLogBackupBean";
    public final static String APPLICATION_PROTECTION_BLIBACKUP_WORKER_BEAN = "appProtectionBliBackupBean";
    public final static String APPLICATION_PROTECTION_TARGET_VOLUME_WORKER_BEAN = "appProtectionTargetVolumeWorkerBean";
    public final static String APPLICATION_PROTECTION_SNAPSHOTBACKUP_WORKER_BEAN = "appProtectionSnapshotBackupBean";
    public static final String APPLICATION_PROTECTION_OBJECTSTORAGEBACKUP_WORKER_BEAN = "appProtectionObjectStorageBackupBean";
    public final static String APPLICATION_PROTECTION_LOGPURGE_WORKER_BEAN = "appProtectionLogPurgeBean";
    public final static String APPLICATION_PROTECTION_POSTBACKUP_WORKER_BEAN = "appProtectionPostBackupBean";

	
    //Public static final names for the different steps of the jobs
    public final static String TASK_NAME_RESOLVE = "Resolve";
    
    //TASK_TYPE and CHUNK_TYPE of the job tasks and chunks for the application protection.
    public final static String ONE_STEP_JOB = "basicOneStepJob";
    /**
     * The TASK_TYPE values for resolve, protection, replication, log backup and maintenance are
     * the five keys of the factory map, so acceptType answers true only for those; none of the
     * CHUNK_TYPE values is a key there.
     */
    public final static String TASK_TYPE_RESOLVE = "APPLICATION_PROTECTION_CAL_RESOLVE_TASK";
    public final static String CHUNK_TYPE_RESOLVE = "APPLICATION_PROTECTION_CAL_RESOLVE_CHUNK";
    public final static String TASK_TYPE_PROTECTION = "APPLICATION_PROTECTION_CAL_PROTECTION_TASK";
    public final static String TASK_TYPE_REPLICATION = "APPLICATION_PROTECTION_CAL_REPLICATION_TASK";
    public final static String TASK_TYPE_LOG_BACKUP = "APPLICATION_PROTECTION_CAL_LOG_BACKUP_TASK";
    public final static String CHUNK_TYPE_PROTECTION = "APPLICATION_PROTECTION_CAL_PROTECTION_CHUNK";
    public final static String CHUNK_TYPE_LOG_BACKUP = "APPLICATION_PROTECTION_CAL_LOG_BACKUP_CHUNK";

    // TASK_TYPE and CHUNK_TYPE of the job tasks and chunks for the application protection catalog maintenance 
    public final static String TASK_TYPE_MAINTENANCE = "APPLICATION_PROTECTION_CAL_MAINTENANCE_TASK";    
    public final static String CHUNK_TYPE_MAINTENANCE = "APPLICATION_PROTECTION_CAL_MAINTENANCE_CHUNK";
    
    
    public final static String POLICY_STATUS_STARTED = "Started";
    
    public final static String RECOVERY_CATALOG_PROVIDER = "RECOVERY_CATALOG_PROVIDER";
    /**
     * Declared apart from the other CHUNK_TYPE values, but it uses the same
     * APPLICATION_PROTECTION_CAL_ prefix and _CHUNK suffix.
     */
    public final static String CHUNK_TYPE_REPLICATION ="APPLICATION_PROTECTION_CAL_REPLICATION_CHUNK";
    
    //Policy Specification Related Info
    public final static String POLICY_SPEC_DATABASE_GROUP_VIEW = "databasegroupview";
    public final static String POLICY_SPEC_APP_VIEW = "view";
    
    //Public static final names for the different steps of the jobs
    public final static String TASK_NAME_PROTECTION = "Protection";
    public final static String TASK_NAME_REPLICATION = "Replication";
    public final static String TASK_NAME_LOG_BACKUP = "Logbackup";

    /**
     * Resource type values are all lower case, for example "databasegroup", while
     * SLA_SELECTION_DB_ROUP further down is "DatabaseGroup", so a case-sensitive equals treats the
     * two as different.
     */
    public final static String POLICY_SPEC_RESOURCE_TYPE_INSTANCE = "instance";
    public final static String POLICY_SPEC_RESOURCE_TYPE_DATABASE_GROUP = "databasegroup";
    public final static String POLICY_SPEC_RESOURCE_TYPE_DATABASE = "database";
    
    public final static String STORAGE_CLOUD = "cloud";
    
    /**
     * Storage type values and STORAGE_CLOUD are lower case, while the BACKUP_DESTINATION_* values
     * further down are upper case, so they cannot be compared with one another by plain equals.
     */
    public final static String BACKUP_TARGET_STORAGE_TYPE_NFS = "nfs";
    public final static String BACKUP_TARGET_STORAGE_TYPE_LUN = "lun";
    public final static String BACKUP_TARGET_STORAGE_TYPE_CIFS = "cifs";
    
    /**
     * The L suffix on the first factor makes the whole product long: 268435456 * 1024 * 1024 =
     * 2^28 * 2^20 = 2^48 = 281474976710656 bytes. Without the suffix the multiplication would run
     * in int and overflow.
     */
    public final static long TB256 = 268435456L * 1024 * 1024;	//256 TB 
    /**
     * Written as literals: 2199023255552 = 2^41 bytes and 8796093022208 = 2^43 bytes, so TB8 is
     * exactly four times TB2.
     */
    public final static long TB2 = 2199023255552L; //2 TB
    public final static long TB8 = 8796093022208L; //8 TB
    /**
     * 4096 = 2^12 bytes; BLI_TARGET_VOLUME_BLOCK_SIZE_SQL is defined from this constant, so
     * changing KB4 changes that block size as well.
     */
    public final static long KB4 = 4096;	// 4KB
    public static final long  BLI_TARGET_VOLUME_BLOCK_SIZE_SQL = KB4;
    /**
     * Held as the string "1", not as a number, so a caller that needs a count of days has to parse
     * it.
     */
    public static final String APPLICATION_LOG_RETENTION_DAYS = "1";
    public static final String APPLICATION_SUPPORTED_BACKUP_STORAGE = "supportedBackupStorage";
    public static final String REQUIRES_MOUNTED_PATH = "requiresMountedPath";
    public static final String MOUNTED_PATH_LOCATION = "mountedPathLocation";
    public static final String ALLOWED_IP_ADDRESSES = "allowedIPAddresses";
    public static final String JOB_PROGRESS_UPDATER="JOB_PRGRESS_UPDATER";
    public static final String LOCATION_ALL = "ALL";
    public static final String LOCATION_PREFERRED = "PREFERRED";
    public static final String COMMAND_LOCATION = "location";
    public static final String MOUNTED_PATH_OPTIONS="mountedPathOptions";
    public static final String CLUSTER_TYPE_ACTIVE_PASSIVE = "ACTIVE_PASSIVE";
    public static final String COMMAND_PREFERRED_NODES = "preferredNodes";
    public static final String BACKUP_METADATA_TYPE = "metadataType"; // Metadata type, this can take the values SINGLE, MULTIPLE
    public static final String BACKUP_METADATA_TYPE_SINGLE = "SINGLE";
    public static final String BACKUP_METADATA_TYPE_MULTIPLE = "MULTIPLE";
    public static final String VSNAP_ADS_DOMAIN = "ads_domain";
    public static final String VSNAP_FQDN = "fqdn";
    public static final String CREATES_BACKUP_DOCUMENT_OPTIONS = "createsBackupDocument";
    public static final String ONE_COMMAND_PER_JOB_GROUP = "oneCommandPerJobGroup";
    public static final String REQUIRES_SHARE_UPDATE = "requiresShareUpdate";
    public static final String REQUIRES_SNAPSHOT_BACKUP_METADATA = "requiresSnapshotBackupMetadata";
    public static final String APPLICATION_MESSAGE_UTILS = "APPLICATION_MESSAGE_UTILS";
    public static final String OPTION_MAX_PARALEL_STREAMS = "maxParallelStreams";
    public static final String OPTION_FILES_PARRALEL_STREAMS = "dbFilesForParallelStreams";
    public static final String OPTION_AGENT_OPTIONS = "agentOptions";
    public static final String OPTION_RETRY_COMMAND = "retryCommand";
    public static final String SLA_SELECTION_INSTANCE = "Instance";
    public static final String SLA_SELECTION_FOLDER = "Folder";
    public static final String SLA_SELECTION_LABEL = "Label";
    public static final String SLA_SELECTION_DATABASE = "Database";
    public static final String SLA_SELECTION_DB_ROUP = "DatabaseGroup";
    public static final int MAX_FOLDER_LEVELS = 10;
    public static final int TARGET_VOLUME_HANDLER_MAX_THREADS=5;
    public static final String ASSOC_OPTION_LOG_BACKUP = "logbackup";
    public static final String ASSOC_OPTION_LOG_BACKUP_SLA = "logBackupSLA";
    public static final String ASSOC_OPTION_PURGE_PRIMARY_LOGS = "purgePrimaryLogs";
    public static final String ASSOC_OPTION_PURGE_PRIMARY_RETENTION_DAYS = "primaryLogRetentionDays";
    public static final String ASSOC_OPTION_PURGE_PRIMARY_RETENTION_HOURS = "primaryLogRetentionHours";
    /**
     * The three SDK_OPTION_DELETE_* values are upper-case, enum-like strings, while the
     * ASSOC_OPTION_* keys around them are camel case; the two sets are not interchangeable as
     * strings.
     */
    public static final String SDK_OPTION_DELETE_IMMEDIATELY = "IMMEDIATELY_AFTER_LOGBACKUP";
    public static final String SDK_OPTION_DELETE_AFTER_HOURS = "AFTER_HOURS";
    public static final String SDK_OPTION_DELETE_AFTER_DAYS = "AFTER_DAYS";
    public static final String ASSOC_OPTION_PURGE_PRIMARY_LOGS_IMMEDIATELY = "purgePrimaryLogsImmediatelyAfterLogBackup";
	
	public static final String[] OFFICE365_NON_USER_FOLDERS = new String[] { "Outlook", "OneDrive"};
	public static final String BACKUP_DESTINATION_CLOUD = "CLOUD_SERVICE";
	public static final String BACKUP_DESTINATION_SHARE = "SHARE";
	public static final String BACKUP_DESTINATION_MOUNTED_PATH = "MOUNTED_PATH";
	public static final String BACKUP_ENCRYPTION_PASSPHRASE = "encPassphrase";
	public static final String POLICY_SPEC_OPTION_HREF = "href";
	/**
	 * A relative path with no leading slash, so the file it points to depends on the directory it
	 * is resolved against.
	 */
	public static final String AWS_REGION_LIST_CONFIG_FILE="repository/usr/com.seldevel.ecx.cloud.aws.impl.regions.json";
	public static final String CLOUD_SERVICE_PROVIDER_AWS = "aws";
	public static final String CLOUD_OBJECT_STORAGE_BACKUP = "CLOUD_OBJECT_STORAGE_BACKUP";
	/**
	 * 20 * 1000 is evaluated in int and widened to the long value 20000; that is far below the int
	 * limit, so unlike TB256 it needs no L suffix.
	 */
	public static final long CATALOG_WAIT_TIME = 20 * 1000; // waiting time 20 seconds
	public static final String LOG_BACKUP_STATUS_COMPLETED = "completed";
	public static final String LOG_BACKUP_STATUS_FAILED = "failed";

    /**
     * The private constructor keeps code outside the class from creating an instance, and also
     * from subclassing it, since a subclass constructor could not call it; the class serves only
     * its static members.
     */
    private ProtectionServiceProviderConstants() {

    }
}
