/*
 * Holds shared constants for application protection: the policy type, task and chunk type
 * identifiers, Spring bean names for executors and workers, job-context keys, policy specification
 * field names and progress percentages. The chunk and job executor factories compare incoming type
 * strings with these values ignoring case, and pass the bean names to ApplicationContext.getBean.
 * Changing a value here therefore changes which requests are accepted and which bean names must be
 * registered. The private constructor leaves the class as a holder of static values only.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

/**
 * The {@link ProtectionServiceProviderConstants} class contains the constant values that are used in the application protection task executors.
 */
public class ProtectionServiceProviderConstants {

    private ProtectionServiceProviderConstants() {
    }

    /**
     * The only type that ProtectionJobExecutorinstanceFactory.acceptType accepts, compared without
     * regard to case.
     */
    public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.protection.application";

    /**
     * Name under which the ProtectionJobExecutor bean must be registered, because getJobExecutor
     * fetches it by this name and that class.
     */
    public static final String PROTECT_APPLICATION_JOB_EXECUTOR_BEAN_NAME = "protectApplicationJobExecutor";

    // Task names in the policy
    public static final String TASK_NAME_RESOLVE = "Resolve";
    public static final String TASK_NAME_PROTECTION = "Protection";

    public static final String ONE_STEP_JOB = "basicOneStepJob";

    public static final String TASK_TYPE_RESOLVE = "APPLICATION_PROTECTION_RESOLVE_TASK";
    /**
     * The chunk type values are what the chunk factory dispatches on. They must stay distinct from
     * one another even ignoring case, because the factory tests them with equalsIgnoreCase in a
     * fixed order and the first match wins.
     */
    public static final String CHUNK_TYPE_RESOLVE = "APPLICATION_PROTECTION_RESOLVE_CHUNK";

    public static final String CHUNK_TYPE_PROTECTION = "APPLICATION_PROTECTION_PROTECTION_CHUNK";
    public static final String TASK_TYPE_GM_CATALOG = "APPLICATION_PROTECTION_GLOBALMIRROR_TASK";
    public static final String TASK_TYPE_REPL_CATALOG = "APPLICATION_PROTECTION_REPL_TASK";
    public static final String TASK_TYPE_SNAPSHOT = "PROTECTION_SNAPSHOT_TASK";

    public static final String CHUNK_TYPE_GM_CATALOG = "APPLICATION_PROTECTION_GLOBALMIRROR_CHUNK";
    public static final String CHUNK_TYPE_REPL_CATALOG = "APPLICATION_PROTECTION_REPLICATION_CHUNK";
    public static final String TASK_TYPE_APPLICATION_CATALOG = "APPLICATION_PROTECTION_APPLICATION_CATALOG_TASK";
    public static final String TASK_TYPE_COMMONSTORAGE_REPLICATION_CATALOG = "PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK";
    /**
     * The chunk factory maps this type to the bean named by
     * PROTECT_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME, fetched as a
     * ProtectionCatalogChunkExecutor.
     */
    public static final String CHUNK_TYPE_SQL_CATALOG = "APPLICATION_PROTECTION_SQL_CATALOG_CHUNK";

    /* Executor and worker bean names */
    public static final String PROTECT_APPLICATION_RESOLVE_TASK_EXECUTOR_BEAN_NAME = "appProtectResolveTaskExecutorBean";
    /**
     * Chunk executor bean names are passed to getBean together with an expected class, so each
     * must name a registered bean of that class or the lookup throws.
     */
    public static final String PROTECT_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "appProtectResolveChunkExecutorBean";
    public static final String PROTECT_APPLICATION_PROTECTION_TASK_EXECUTOR_BEAN_NAME = "appProtectProtectionTaskExecutorBean";
    public static final String APPLICATION_DATAMASKING_TASK_EXECUTOR_BEAN_NAME = "appDataMaskingTaskExecutorBean";
    public static final String PROTECT_APPLICATION_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME = "appProtectProtectionChunkExecutorBean";
    public static final String PROTECT_APPLICATION_GLOBALMIRROR_TASK_EXECUTOR_BEAN_NAME = "appProtectGlobalMirrorTaskExecutorBean";
    public static final String PROTECT_APPLICATION_REPLICATION_TASK_EXECUTOR_BEAN_NAME = "appProtectReplicationTaskExecutorBean";
    public static final String PROTECT_APPLICATION_REPLICATION_CHUNK_EXECUTOR_BEAN_NAME = "appProtectReplicationChunkExecutorBean";
    public static final String PROTECT_APPLICATION_GLOBALMIRROR_CHUNK_EXECUTOR_BEAN_NAME = "appProtectGlobalMirrorChunkExecutorBean";
    public static final String PROTECT_APPLICATION_CATALOG_TASK_EXECUTOR_BEAN_NAME = "appProtectCatalogTaskExecutorBean";
    public static final String PROTECT_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME = "appProtectCatalogChunkExecutorBean";
    public static final String PROTECT_APPLICATION_SQL_DATABASE_DISCOVER_WORKER_BEAN_NAME = "appSqlDatabaseDiscoverWorkerBean";
    public static final String PROTECT_APPLICATION_SQL_LOG_TRUNCATE_WORKER_BEAN_NAME = "appSqlLogTruncateWorkerBean";
    public static final String PROTECT_APPLICATION_SQL_LOG_BACKUP_WORKER_BEAN_NAME = "appSqlLogBackupWorkerBean";

    /**
     * Keys for values shared through the job context; constants holding equal strings address the
     * same entry.
     */
    public static final String JOB_CONTEXT_APPLICATION_SNAPSHOT_TASK_STATUS_PARTIAL = "JOB_CONTEXT_APPLICATION_SNAPSHOT_TASK_STATUS_PARTIAL";
    public static final String JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER = "JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER";
    public static final String JOB_CONTEXT_APPLICATION_INSTANCES_FROM_CATALOG = "JOB_CONTEXT_APPLICATION_INSTANCES_FROM_CATALOG";
    public static final String JOB_CONTEXT_NETAPP_PROTECTED_VOLS = "NETAPP_PROTECTED_VOLUMES";
    public static final String PARAMETER_REPLICATION_SRC_VOLUME_PK = "REPLICATION_SOURCE_VOLUME_PK";
    public static final String TASK_TYPE_REPLICATION = "NETAPP_PROTECTION_REPLICATION_TASK";

    public static final String JOB_HELPER = "JOB_HELPER";

    public static final String POLICY_SPEC_APP_TYPE = "applicationtype";
    public static final String POLICY_SPEC_APP_TYPE_SQL = "sql";
    public static final String POLICY_SPEC_APP_TYPE_ORACLE = "oracle";
    public static final String POLICY_SPEC_RESOURCE_TYPE_VOLUME = "volume";

    public static final String POLICY_SPEC_APP_TYPE_ISCACHE = "iscache";

    public static final String POLICY_SPEC_RESOURCE_TYPE_APPSERVER = "appserver";

    public static final String POLICY_SPEC_APP_VIEW = "view";

    public static final String POLICY_SPEC_DATABASE_GROUP_VIEW = "databasegroupview";

    public static final String POLICY_SPEC_INSTANCE_VIEW = "instanceview";
    public static final String POLICY_SPEC_RESOURCE_TYPE_INSTANCE = "applicationinstance";
    public static final String POLICY_SPEC_RESOURCE_TYPE_DATABASE_GROUP = "databasegroup";
    public static final String POLICY_SPEC_RESOURCE_TYPE_DATABASE = "database";

    public static final String POLICY_SPEC_RMAN_LOCAL_CATALOGING = "rmanlocalcatalog";

    public static final String POLICY_SPEC_RMAN_REMOTE_CATALOGING = "rmanremotecatalog";
    public static final String POLICY_SPEC_RMAN_LOCAL_CATALOG_CONFIG = "rmanremotecatalogconfig";
    /**
     * Holds "database", the same string as POLICY_SPEC_RESOURCE_TYPE_DATABASE, so a raw key
     * comparison cannot tell the two constants apart.
     */
    public static final String POLICY_SPEC_RMAN_LOCAL_CATALOG_DATABASE = "database";
    public static final String POLICY_SPEC_RMAN_LOCAL_CATALOG_USER = "user";

    public static final String POLICY_SPEC_LOG_BACKUP = "logbackup";
    public static final String POLICY_SPEC_PERFORM_LOG_BACKUP = "performlogbackup";
    public static final String POLICY_SPEC_TRUNCATE_APPLICATION_LOGS = "truncateapplicationlogs";
    public static final String POLICY_SPEC_LOG_BACKUP_DEST_MOUNT_POINT = "destinationmountpoint";
    public static final String POLICY_SPEC_DB_LEVEL_DEST_MOUNT_POINTS = "dbleveldestinationmountpoints";

    /**
     * In the log backup RPO keys, POLICY_SPEC_LOG_BACKUP_RPO_TYPE and
     * POLICY_SPEC_LOG_BACKUP_RPO_DAILY_FREQUENCY_TYPE both hold "type".
     * POLICY_SPEC_LOG_BACKUP_RPO_FREQUENCY also shares "frequency" with
     * POLICY_SPEC_SECURITY_SCAN_FREQUENCY, so these pairs are interchangeable wherever a key
     * string is compared.
     */
    public static final String POLICY_SPEC_LOG_BACKUP_RPO = "rpo";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_TYPE = "type";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_FREQUENCY = "frequency";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_DOM_LIST = "domList";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_DOW_LIST = "dowList";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_DAILY_FREQUENCY = "dailyfrequency";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_DAILY_FREQUENCY_TYPE = "type";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_DAILY_FREQUENCY_OCCURS_ONCE = "occursonce";
    public static final String POLICY_SPEC_LOG_BACKUP_RPO_DAILY_FREQUENCY_OCCURS_EVERY = "occursevery";

    public static final String POLICY_SPEC_LOG_BACKUP_RPO_ACTIVATE_DATE = "activateDate";

    public static final String POLICY_SPEC_CONCURRENT_SNAPSHOTS_ON_HOST = "concurrentsnapshotsonhost";

    public static final String POLICY_SPEC_SECURITY_SCAN = "securityscan";
    public static final String POLICY_SPEC_SECURITY_SCAN_NEEDED = "needSecurityScan";
    public static final String POLICY_SPEC_SECURITY_SCAN_FREQUENCY = "frequency";
    public static final String POLICY_SPEC_SECURITY_SCAN_TARGET_SERVER_HREF = "targetServerHref";

    public static final String APPLICATION_SERVER_TYPE_PHYSICAL = "physical";

    public static final String TASK_NAME_PROTECTION_SQL = "Protection (SQL)";
    public static final String TASK_NAME_PROTECTION_ORACLE = "Protection (Oracle)";
    public static final String TASK_NAME_PROTECTION_INTERSYSTEMS_DB = "Protection (Intersystems Database)";

    public static final String JOB_CONTEXT_IBM_NODES_TO_CATALOG = "JOB_CONTEXT_IBM_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_IBM_PROTECTED_VOLS = "JOB_CONTEXT_IBM_PROTECTED_VOLS";
    public static final String JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS = "JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS";

    /**
     * Holds the same string as JOB_CONTEXT_IBM_NODES_TO_CATALOG, so both constants read and write
     * one job-context entry, and changing either value would separate them.
     */
    public static final String JOB_CONTEXT_STORAGE_NODES_TO_CATALOG = "JOB_CONTEXT_IBM_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_STORAGE_PROTECTED_VOLS = "JOB_CONTEXT_STORAGE_PROTECTED_VOLS";
    public static final String JOB_CONTEXT_SKIPSNAPSHOTVOLUME_CATALOGING = "SKIPSNAPSHOT_CATALOGING";

    public static final String JOB_CONTEXT_STORAGE_MIRROR_TARGET_SYSTEMS = "JOB_CONTEXT_STORAGE_MIRROR_TARGET_SYSTEMS";

    public static final String JOB_CONTEXT_SOURCE_DATABASES = "JOB_CONTEXT_SOURCE_DATABASES";
    public static final String JOB_CONTEXT_SOURCE_DATABASEVOLUMES = "JOB_CONTEXT_SOURCE_DATABASE_VOLUMES";
    public static final String JOB_CONTEXT_SOURCE_OSVOLUMES = "JOB_CONTEXT_SOURCE_OSVOLUMES";
    public static final String JOB_CONTEXT_APPLICATION_INSTANCES = "JOB_CONTEXT_APPLICATION_INSTANCES";
    public static final String JOB_CONTEXT_DATABASE_GROUPS = "JOB_CONTEXT_DATABASE_GROUPS";
    public static final String JOB_CONTEXT_BACKUP_METADATA = "JOB_CONTEXT_BACKUP_METADATA";
    public static final String JOB_CONTEXT_APP_SERVERS_AND_DISCOVER_RESULTS = "JOB_CONTEXT_APP_SERVERS_AND_DISCOVER_RESULTS";
    public static final String JOB_CONTEXT_APP_SERVERS_AND_VSPHERE_VMS = "JOB_CONTEXT_APP_SERVERS_AND_VSPHERE_VMS";

    public static final String JOB_CONTEXT_JOB_METADATA = "JOB_CONTEXT_JOB_METADATA";

    public static final String APPLICATION_PROTECTION_TIME = "APPLICATION_PROTECTION_TIME";

    public static final String JOB_CONTEXT_RMAN_CATALOG_SELECTED = "JOB_CONTEXT_RMAN_CATALOG_SELECTED";

    public static final String VM_GUEST_64_BIT = "64-BIT";

    /**
     * Progress milestones in percent, rising 10, 20, 30, 60 across successive stages; kept in
     * increasing order, reported progress does not move backwards when the stages report in this
     * sequence.
     */
    public static final int PERCENT_COMPLETE_AFTER_FINDING_SOURCES = 10;
    public static final int PERCENT_COMPLETE_AFTER_DISCOVERY = 20;
    public static final int PERCENT_COMPLETE_AFTER_STORAGE_RESOLUTION = 30;
    public static final int PERCENT_COMPLETE_AFTER_VOLUME_SNAPSHOTS = 60;

    public static final String POLICY_SPEC_SNAPSHOT_LABEL = "label";
    public static final String POLICY_SPEC_FLASHCOPY_LABEL = "flashcopyprefix";

    public static final String JOB_CONTEXT_STATUS_UPDATER = "JOB_CONTEXT_STATUS_UPDATER";
    public static final String JOB_CONTEXT_SNAPSHOT_LABELS = "JOB_CONTEXT_SNAPSHOT_LABELS";
    public static final String JOB_CONTEXT_CLONE_VOLUMES = "JOB_CONTEXT_CLONE_VOLUMES";
    public static final String JOB_CONTEXT_MIRROR_LABELS = "JOB_CONTEXT_MIRROR_LABELS";

    public static final String TASK_NAME_DATAMASKING_ORACLE = "Datamasking (Oracle)";
    /**
     * The chunk factory maps this type to the bean named by
     * APPLICATION_DATAMASKING_CHUNK_EXECUTOR_BEAN_NAME, fetched as a DataMaskingChunkExecutor.
     */
    public static final String CHUNK_TYPE_DATAMASK = "APPLICATION_DATAMASK_CHUNK";
    public static final String APPLICATION_DATAMASKING_CHUNK_EXECUTOR_BEAN_NAME = "appDataMaskingChunkExecutorBean";

    public static final String CATALOG_PROVIDER = "catalogProvider";

    public static final String APPLICATION_CATALOG_PROVIDER = "applicationCatalogProvider";

	/* Maintenance Task */
    public static final String TASK_TYPE_MAINTENANCE = "APPLICATION_MAINTENANCE_TASK";
    public static final String TASK_NAME_MAINTENANCE = "Maintenance";

    /**
     * The chunk factory maps this type to the bean named by BEAN_CHUNK_MAINTENANCE and expects a
     * MaintenanceChunkExecutor. That bean name follows a different naming pattern from the other
     * chunk executor names, but it is looked up the same way.
     */
    public static final String CHUNK_TYPE_MAINTENANCE = "APPLICATION_MAINTENANCE_CHUNK";
    public static final String BEAN_CHUNK_MAINTENANCE = "appMaintenanceChunkExecutor";
    public static final String BEAN_TASK_MAINTENANCE = "appMaintenanceTaskExecutor";

    public static final String POLICY_STATUS_STARTED = "Started";

    public static final String OSVOLUME = "osvolume";
    public static final String JOB_CONTEXT_POLICY_RESOLUTION_FAILURE = "JOB_CONTEXT_POLICY_RESOLUTION_FAILURE";

    public static final String SNAPSHOT_PROVIDER_MICROSOFT = "b5946137-7b9f-4925-af80-51abd60b20d5";
    public static final String SNAPSHOT_PROVIDER_CALATOGIC = "5F91F9A9-DFDB-42A3-8C04-D0D5F8814942";

    public static final String BACKUP_RESULT_IS_SUCCESS = "isSuccess";
    public static final String BACKUP_RESULT_PRIMARY_KEY = "primaryKey";
    public static final String BACKUP_RESULT_MESSAGE = "message";

    public static final String SKIPIAVOLUME = "SKIPIAVOLUME";

    public static final String SOURCE_NODE_RESOLUTION = "SOURCE_NODE_RESOLUTION";
}
