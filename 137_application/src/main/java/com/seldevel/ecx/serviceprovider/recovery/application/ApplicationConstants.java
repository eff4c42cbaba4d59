/*
 * Holds the string identifiers the application recovery module uses: two policy types, task and
 * chunk type names, Spring bean names for chunk, task, job and step executors, job action
 * keywords, and option and selection values. ApplicationExecutorTypes builds its job list from the
 * policy types and pairs each task type with a chunk type and a chunk executor bean name. A change
 * here therefore has to keep the task, chunk and executor names of each group consistent with one
 * another.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

public class ApplicationConstants {
    /**
     * Both policy types go into ApplicationExecutorTypes.JOB_TYPES, in this order.
     */
    public static final String POLICY_TYPE = "serviceprovider.recovery.application";
    public static final String POLICY_TYPE_FILE = "serviceprovider.recovery.file";

    /**
     * Task type names, each paired in ApplicationExecutorTypes.TASK_CHUNK_TYPES with the chunk
     * type and executor bean of the same group. TASK_TYPE_MAINTENANCE and
     * TASK_TYPE_MAINTENANCE_FILE both map to CHUNK_TYPE_MAINTENANCE and to the same maintenance
     * executor, so the two task types end up on one chunk executor.
     */
    public static final String TASK_TYPE_RESOLVE = "RECOVERY_APPLICATION_RESOLVE_TASK";
    public static final String TASK_TYPE_MAINTENANCE = "APPLICATION_RECOVERY_MAINTENANCE_TASK";
    public static final String TASK_TYPE_MAINTENANCE_FILE = "RECOVERY_FILE_MAINTENANCE_TASK";
    public static final String TASK_TYPE_RA_RECOVERY = "RECOVERY_APPLICATION_RA_RECOVERY_TASK";
    public static final String TASK_TYPE_RA_CANCEL = "RECOVERY_APPLICATION_RA_CANCEL_TASK";
    public static final String TASK_TYPE_RA_IR = "RECOVERY_APPLICATION_RA_IR_TASK";
    public static final String TASK_TYPE_RF_RECOVERY = "RECOVERY_APPLICATION_RF_RECOVERY_TASK";
    public static final String TASK_TYPE_RF_CANCEL = "RECOVERY_APPLICATION_RF_CANCEL_TASK";
    public static final String TASK_TYPE_DEVOPS_RECOVERY = "RECOVERY_APPLICATION_DEVOPS_RECOVERY_TASK";
    public static final String TASK_TYPE_DEVOPS_CANCEL = "RECOVERY_APPLICATION_DEVOPS_CANCEL_TASK";
    public static final String TASK_TYPE_DEVOPS_IR = "RECOVERY_APPLICATION_DEVOPS_IR_TASK";
    public static final String TASK_TYPE_SEED_RECOVERY = "RECOVERY_APPLICATION_SEED_RECOVERY_TASK";
    public static final String TASK_TYPE_SEED_CANCEL = "RECOVERY_APPLICATION_SEED_CANCEL_TASK";
    public static final String TASK_TYPE_SEED_IR = "RECOVERY_APPLICATION_SEED_IR_TASK";
    public static final String TASK_TYPE_GRANULAR_RECOVERY = "RECOVERY_APPLICATION_GRANULAR_RECOVERY_TASK";
    public static final String TASK_TYPE_GRANULAR_CANCEL = "RECOVERY_APPLICATION_GRANULAR_CANCEL_TASK";
    public static final String TASK_TYPE_IA_RECOVERY = "RECOVERY_APPLICATION_IA_RECOVERY_TASK";
    public static final String TASK_TYPE_IA_END = "RECOVERY_APPLICATION_IA_END_TASK";
    public static final String TASK_TYPE_IA_CANCEL = "RECOVERY_APPLICATION_IA_CANCEL_TASK";
    public static final String TASK_TYPE_IA_IR = "RECOVERY_APPLICATION_IA_IR_TASK";


    /**
     * Chunk type names, the second element of each TASK_CHUNK_TYPES entry. Cancel chunk types end
     * in CLEANUP_CANCEL rather than CHUNK. The RA, DevOps and Seed IR chunk types hold exactly the
     * same strings as their task types; for example, CHUNK_TYPE_RA_IR and TASK_TYPE_RA_IR are both
     * RECOVERY_APPLICATION_RA_IR_TASK.
     */
    public static final String CHUNK_TYPE_RESOLVE = "RECOVERY_APPLICATION_RECOVERY_RESOLVE_CHUNK";
    public static final String CHUNK_TYPE_MAINTENANCE = "APPLICATION_RECOVERY_MAINTENANCE_CHUNK";
    public static final String CHUNK_TYPE_RA_RECOVERY = "RECOVERY_APPLICATION_RA_RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_RA_CANCEL = "RECOVERY_APPLICATION_RA_CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_RA_IR = "RECOVERY_APPLICATION_RA_IR_TASK";
    public static final String CHUNK_TYPE_RF_RECOVERY = "RECOVERY_APPLICATION_RF_RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_RF_CANCEL = "RECOVERY_APPLICATION_RF_CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_DEVOPS_RECOVERY = "RECOVERY_APPLICATION_DEVOPS_RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_DEVOPS_CANCEL = "RECOVERY_APPLICATION_DEVOPS_CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_DEVOPS_IR = "RECOVERY_APPLICATION_DEVOPS_IR_TASK";
    public static final String CHUNK_TYPE_SEED_RECOVERY = "RECOVERY_APPLICATION_SEED_RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_SEED_CANCEL   = "RECOVERY_APPLICATION_SEED_CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_SEED_IR = "RECOVERY_APPLICATION_SEED_IR_TASK";
    public static final String CHUNK_TYPE_GRANULAR_RECOVERY = "RECOVERY_APPLICATION_GRANULAR_RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_GRANULAR_CANCEL   = "RECOVERY_APPLICATION_GRANULAR_CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_IA_RECOVERY = "RECOVERY_APPLICATION_IA_RECOVERY_CHUNK";
    public static final String CHUNK_TYPE_IA_END = "RECOVERY_APPLICATION_IA END_CHUNK";
    public static final String CHUNK_TYPE_IA_CANCEL = "RECOVERY_APPLICATION_IA CLEANUP_CANCEL";
    public static final String CHUNK_TYPE_IA_IR = "RECOVERY_APPLICATION_IA_IR_CHUNK";


    /**
     * Spring bean names of the chunk executors, the third element of each TASK_CHUNK_TYPES entry.
     * Each name carries the RECOVERY_APPLICATION_ prefix, which sets it apart from the
     * RECOVERY_COMMON_ end-session executor that ApplicationExecutorTypes names directly.
     */
    public static final String RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_ResolveChunkExecutor";
    /**
     * Shared by both maintenance task types in TASK_CHUNK_TYPES, so any change to this name
     * affects the regular and the file maintenance tasks together.
     */
    public static final String RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_MaintenanceChunkExecutor";
    public static final String RA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_RArecoveryChunkExecutor";
    public static final String RA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_RAcancelChunkExecutor";
    public static final String RA_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_RAIRChunkExecutor";
    public static final String RF_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_RFrecoveryChunkExecutor";
    public static final String RF_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_RFcancelChunkExecutor";
    public static final String DEVOPS_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_DEVOPSrecoveryChunkExecutor";
    public static final String DEVOPS_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_DEVOPScancelChunkExecutor";
    public static final String DEVOPS_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_DEVOPSIRChunkExecutor";
    public static final String SEED_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_SEEDrecoveryChunkExecutor";
    public static final String SEED_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_SEEDcancelChunkExecutor";
    public static final String SEED_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_SEEDIRChunkExecutor";
    public static final String GRANULAR_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_GRANULARrecoveryChunkExecutor";
    public static final String GRANULAR_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_GRANULARcancelChunkExecutor";
    public static final String ORACLE_IA_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_OracleChunkExecutor";
    public static final String IA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_IArecoveryChunkExecutor";
    public static final String IA_END_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_IAendChunkExecutor";
    public static final String IA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_IAcancelChunkExecutor";
    public static final String IA_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_IAIRChunkExecutor";


    /**
     * Bean names for the task-level and job-level executors; neither appears in TASK_CHUNK_TYPES,
     * which lists only chunk executors.
     */
    public static final String RECOVERY_TASK_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_recoveryTaskExecutor";
    public static final String RECOVERY_JOB_EXECUTOR_BEAN_NAME = "RECOVERY_APPLICATION_recoveryJobExecutor";

    /**
     * Bean names for individual steps and step groups, again under the RECOVERY_APPLICATION_
     * prefix. They are grouped by what they act on, namely database, OS volume, file and VMDK.
     * Within those groups they cover load, restore, validate, cleanup, rescan, mount and
     * log-backup stages.
     */
    public static final String LOAD_APP_STORAGE_DATA_STEP_BEAN_NAME = "RECOVERY_APPLICATION_loadAppStorageDataStep";
    public static final String LOAD_APP_CATALOG_DATA_STEP_BEAN_NAME = "RECOVERY_APPLICATION_loadAppCatalogDataStep";
    public static final String DATABASE_LOAD_DATA_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseLoadDataStep";
    public static final String DATABASE_RESTORE_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseRestoreStep";
    public static final String GRANULAR_DATABASE_RESTORE_STEP_BEAN_NAME = "RECOVERY_APPLICATION_GranularDatabaseRestoreStep";
    public static final String DATABASE_RESTOREVALIDATE_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseRestoreValidateStep";
    public static final String DATABASE_CLEANUP_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseCleanupStep";
    public static final String DATABASE_RESCAN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseRescanStep";
    public static final String DATABASE_MOUNT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseMountStep";
    public static final String DATABASE_DISABLE_LOG_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseDisableLogBackupStep";
    public static final String DATABASE_ENABLE_LOG_STEP_BEAN_NAME = "RECOVERY_APPLICATION_DatabaseEnableLogBackupStep";
    public static final String DATABASE_PPS_BEAN_NAME = "RECOVERY_APPLICATION_DatabasePrePostSnapshotter";
    public static final String OSVOLUME_LOAD_DATA_STEP_BEAN_NAME = "RECOVERY_APPLICATION_OsVolumeLoadDataStep";
    public static final String OSVOLUME_CLEANUP_STEP_BEAN_NAME = "RECOVERY_APPLICATION_OsVolumeCleanupStep";
    public static final String OSVOLUME_RESCAN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_OsVolumeRescanStep";
    public static final String OSVOLUME_CLUSTER_RESCAN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_OsVolumeClusterRescanStep";
    public static final String OSVOLUME_MOUNT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_OsVolumeMountStep";
    public static final String FILE_RESTORE_STEP_BEAN_NAME = "RECOVERY_APPLICATION_FileRestoreStep";
    /**
     * The mount and unmount entries, including the VMDK ones, end in Steps rather than Step.
     */
    public static final String MOUNT_STEPS_BEAN_NAME = "RECOVERY_APPLICATION_MountSteps";
    public static final String UNMOUNT_STEPS_BEAN_NAME = "RECOVERY_APPLICATION_UnmountSteps";
    public static final String VMDK_MOUNT_STEPS_BEAN_NAME = "RECOVERY_APPLICATION_VmdkMountSteps";
    public static final String VMDK_UNMOUNT_STEPS_BEAN_NAME = "RECOVERY_APPLICATION_VmdkUnmountSteps";



    /**
     * Job action keywords, declared several to a statement. RA, DevOps and Seed each have plain,
     * force and preserve cancel actions plus start and ir actions. Granular and RF have only
     * cancel, force cancel and start. Granular also adds cancel and browse actions for file
     * restore.
     */
    public static final String JOBACTION_CANCEL_RA = "cancel_ra", JOBACTION_CANCEL_RA_FORCE = "cancel_ra_force", JOBACTION_CANCEL_RA_PRESERVE = "cancel_ra_preserve", JOBACTION_START_RA = "start_ra", JOBACTION_IR_RA = "ir_ra";
    public static final String JOBACTION_CANCEL_DEVOPS = "cancel_devops", JOBACTION_CANCEL_DEVOPS_FORCE = "cancel_devops_force", JOBACTION_CANCEL_DEVOPS_PRESERVE = "cancel_devops_preserve",
                                                        JOBACTION_START_DEVOPS = "start_devops", JOBACTION_IR_DEVOPS = "ir_devops";
    public static final String JOBACTION_CANCEL_SEED = "cancel_seed", JOBACTION_CANCEL_SEED_FORCE = "cancel_seed_force", JOBACTION_CANCEL_SEED_PRESERVE = "cancel_seed_preserve",
                                                        JOBACTION_START_SEED = "start_seed", JOBACTION_IR_SEED = "ir_seed";
    public static final String JOBACTION_CANCEL_GRANULAR = "cancel_granular", JOBACTION_CANCEL_GRANULAR_FORCE = "cancel_granular_force", JOBACTION_CANCEL_FILE_RESTORE="cancel_file_restore",
                                                        JOBACTION_BROWSE_FILE_RESTORE="browse_file_restore",
                                                        JOBACTION_START_GRANULAR = "start_granular";
    public static final String JOBACTION_CANCEL_RF = "cancel_rf", JOBACTION_CANCEL_RF_FORCE = "cancel_rf_force", JOBACTION_START_RF = "start_rf";

    /**
     * Both are lowercase strings; TRUE is the text true, not a boolean, so it can only be compared
     * with string values.
     */
    public static final String MASKEDONLY = "maskedonly";
    public static final String TRUE = "true";
    /**
     * Source selection kinds: instance, folder, label, database and database group. Unlike the
     * lowercase action keywords above, these are written in capitalised form.
     */
    public static final String SOURCE_SELECTION_INSTANCE = "Instance";
    public static final String SOURCE_SELECTION_FOLDER = "Folder";
    public static final String SOURCE_SELECTION_LABEL = "Label";
    public static final String SOURCE_SELECTION_DATABASE = "Database";
    public static final String SOURCE_SELECTION_DB_GROUP = "DatabaseGroup";

    /**
     * The value includes the leading dot, so it is joined straight onto a base name; for example,
     * backup plus ZIP_EXT gives backup.zip.
     */
    public static final String ZIP_EXT = ".zip";

    /**
     * An option name rather than an option value, and written in camelCase, unlike the other
     * constants here.
     */
    public static final String RENAME_SQL_DATABASE_FILES = "renameFilesOnDatabaseRename";
}
