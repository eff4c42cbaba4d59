/*
 * Holds the string keys the storage recovery code matches on: policy types, task and chunk type
 * names, Spring bean names for executors and job steps, volume name prefixes and job action names.
 * These values are compared as exact text. Changing one therefore breaks every place that uses the
 * same literal, such as the @Component name on SplitVolumeCloneStep.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

/**
 * Constants used in the recovery storage
 * 
 */
public class StorageConstants {
	
	/**
	 * These are two separate policy type keys with different formats, one dotted lowercase and one
	 * dotted uppercase. Each is matched exactly as written.
	 */
	public static final String POLICY_TYPE = "com.syncsort.dp.xsb.serviceprovider.recovery.netapp";
	public static final String POLICY_TYPE_1_2 = "RECOVERY.NETAPP";
	
	/**
	 * This is the resolve task type, paired with CHUNK_TYPE_RESOLVE and
	 * RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME below.
	 */
	public static final String TASK_TYPE_RESOLVE = "RECOVERY_STORAGE_RESOLVE_TASK";
	
	/**
	 * There is one maintenance task type per storage family, each paired with the
	 * CHUNK_TYPE_*_MAINTENANCE constant of the same family. All share the single maintenance
	 * executor bean name.
	 */
	public static final String TASK_TYPE_IBM_MAINTENANCE = "IBM_SVC_RECOVERY_MAINTENANCE_TASK";
	public static final String TASK_TYPE_PURE_MAINTENANCE = "PURE_RECOVERY_MAINTENANCE_TASK";
	public static final String TASK_TYPE_IBMXIV_MAINTENANCE = "IBMXIV_RECOVERY_MAINTENANCE_TASK";
	
	/**
	 * The IA_VOL, RV, RF and IA_LUN groups follow one pattern across task types, chunk types,
	 * executor bean names and job actions. RV and RF have only recovery and cancel, while the IA
	 * groups also have end and IR.
	 */
	public static final String TASK_TYPE_IA_VOL_RECOVERY  = "RECOVERY_STORAGE_IA_VOL_RECOVERY_TASK";
	public static final String TASK_TYPE_IA_VOL_END  = "RECOVERY_STORAGE_IA_VOL_END_TASK";
	public static final String TASK_TYPE_IA_VOL_CANCEL  = "RECOVERY_STORAGE_IA_VOL_CANCEL_TASK";
	public static final String TASK_TYPE_IA_VOL_IR  = "RECOVERY_STORAGE_IA_VOL_IR_TASK";
	public static final String TASK_TYPE_RV_RECOVERY  = "RECOVERY_STORAGE_RV_RECOVERY_TASK";
	public static final String TASK_TYPE_RV_CANCEL  = "RECOVERY_STORAGE_RV_CANCEL_TASK";
	
	public static final String TASK_TYPE_RF_RECOVERY  = "RECOVERY_STORAGE_RF_RECOVERY_TASK";
	public static final String TASK_TYPE_RF_CANCEL  = "RECOVERY_STORAGE_RF_CANCEL_TASK";
	
	public static final String TASK_TYPE_IA_LUN_RECOVERY  = "RECOVERY_STORAGE_IA_LUN_RECOVERY_TASK";
	public static final String TASK_TYPE_IA_LUN_END  = "RECOVERY_STORAGE_IA_LUN_END_TASK";
	public static final String TASK_TYPE_IA_LUN_CANCEL  = "RECOVERY_STORAGE_IA_LUN_CANCEL_TASK";
	public static final String TASK_TYPE_IA_LUN_IR  = "RECOVERY_STORAGE_IA_LUN_IR_TASK";
	
	
	/**
	 * Chunk type values are exact keys. Some contain a space where their neighbours use an
	 * underscore, and one lacks the _CHUNK suffix; that text is part of the key as stored and
	 * looked up.
	 */
	public static final String CHUNK_TYPE_RESOLVE = "RECOVERY_STORAGE_RESOLVE_CHUNK";
	
	public static final String CHUNK_TYPE_IBM_MAINTENANCE = "IBM_STORAGE_MAINTENANCE_CHUNK";
	public static final String CHUNK_TYPE_PURE_MAINTENANCE = "PURE_STORAGE_MAINTENANCE_CHUNK";
	public static final String CHUNK_TYPE_IBMXIV_MAINTENANCE = "IBMXIV_STORAGE_MAINTENANCE_CHUNK";
	public static final String CHUNK_TYPE_IA_VOL_RECOVERY = "RECOVERY_STORAGE_IA_VOL_RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IA_VOL_END = "RECOVERY_STORAGE_IA_VOL_END_CHUNK";
	public static final String CHUNK_TYPE_IA_VOL_CANCEL = "RECOVERY_STORAGE_IA VOL_CLEANUP_CANCEL";
	public static final String CHUNK_TYPE_IA_VOL_IR = "RECOVERY_STORAGE_IA VOL_IR_CHUNK";
	public static final String CHUNK_TYPE_RV_RECOVERY = "RECOVERY_STORAGE_RV RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_RV_CANCEL = "RECOVERY_STORAGE_RV CANCEL_CHUNK";
	
	public static final String CHUNK_TYPE_RF_RECOVERY = "RECOVERY_STORAGE_RF RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_RF_CANCEL = "RECOVERY_STORAGE_RF CANCEL_CHUNK";
	
	public static final String CHUNK_TYPE_IA_LUN_RECOVERY = "RECOVERY_STORAGE_IA_LUN_RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IA_LUN_END = "RECOVERY_STORAGE_IA_LUN_END_CHUNK";
	public static final String CHUNK_TYPE_IA_LUN_CANCEL = "RECOVERY_STORAGE_IA_LUN_CANCEL";
	public static final String CHUNK_TYPE_IA_LUN_IR = "RECOVERY_STORAGE_IA LUN_IR_CHUNK";
	
	
	/**
	 * Executor bean names must equal the Spring bean names of their executors. Only the resolve
	 * and maintenance names carry the RECOVERY_STORAGE_ prefix.
	 */
	public static final String RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_STORAGE_recoveryResolveChunkExecutor";
	public static final String RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_STORAGE_recoveryMaintenanceChunkExecutor";
	public static final String IA_VOL_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "IAvolRecoveryChunkExecutor";
	public static final String IA_VOL_END_CHUNK_EXECUTOR_BEAN_NAME = "IAvolEndChunkExecutor";
	public static final String IA_VOL_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "IAvolcancelChunkExecutor";
	public static final String IA_VOL_IR_CHUNK_EXECUTOR_BEAN_NAME = "IAvolIRChunkExecutor";
	public static final String RV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RVrecoveryChunkExecutor";
	public static final String RV_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RVcancelChunkExecutor";
	
	public static final String RF_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RFrecoveryChunkExecutor";
	public static final String RF_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RFcancelChunkExecutor";
	
	public static final String IA_LUN_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "IAlunRecoveryChunkExecutor";
	public static final String IA_LUN_END_CHUNK_EXECUTOR_BEAN_NAME = "IAlunEndChunkExecutor";
	public static final String IA_LUN_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "IAlunCancelChunkExecutor";
	public static final String IA_LUN_IR_CHUNK_EXECUTOR_BEAN_NAME = "IAlunIRChunkExecutor";
	
	/**
	 * These are the bean names for the task-level and job-level executors, separate from the
	 * per-chunk executors above.
	 */
	public static final String RECOVERY_TASK_EXECUTOR_BEAN_NAME = "RECOVERY_STORAGE_recoveryTaskExecutor";

	public static final String RECOVERY_JOB_EXECUTOR_BEAN_NAME = "RECOVERY_STORAGE_recoveryJobExecutor";

	public static final String CREATE_SNAPSHOT_CLONE_STEP_BEAN_NAME = "createSnapshotCloneStep";
	public static final String DESTROY_SNAPSHOT_CLONE_STEP_BEAN_NAME = "destroySnapshotCloneStep";
	public static final String LOAD_CATALOG_DATA_STEP_BEAN_NAME = "loadCatalogDataStep";
	public static final String LOAD_STORAGE_DATA_STEP_BEAN_NAME = "loadStorageDataStep";
	public static final String MOUNT_VOLUME_SHARE_STEP_BEAN_NAME = "mountVolumeShareStep";
	public static final String UNMOUNT_VOLUME_SHARE_STEP_BEAN_NAME = "unmountVolumeShareStep";
	public static final String MAP_LUN_STEP_BEAN_NAME = "mapLunStep";
	public static final String UNMAP_LUN_STEP_BEAN_NAME = "unmapLunStep";
	public static final String RESTORE_VOLUME_STEP_BEAN_NAME = "restoreVolumeStep";
	public static final String RESTORE_FILE_STEP_BEAN_NAME = "restoreFileStep";
	public static final String SPLIT_CLONE_VOLUME_STEP_BEAN_NAME = "splitCLoneVolumeStep";
	
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	
	/**
	 * Both prefixes are four characters, each ending in an underscore.
	 */
	public static final String FLEX_CLONE_PREFIX = "ECX_";
	public static final String RESTORE_VOL_PREFIX = "RST_";
	
	/**
	 * Job action values are lowercase. Apart from start, each action ends with the group it
	 * belongs to (ia_vol, rv, rf or ia_lun), matching the task type groups above.
	 */
	public final static String JOBACTION_START = "start";
	public final static String JOBACTION_END_IA_VOL = "end_ia_vol";
	public final static String JOBACTION_CANCEL_IA_VOL = "cancel_ia_vol";
	public final static String JOBACTION_START_IA_VOL = "start_ia_vol";
	public final static String JOBACTION_IR_IA_VOL = "ir_ia_vol";
	
	public final static String JOBACTION_CANCEL_RV = "cancel_rv";
	public final static String JOBACTION_START_RV = "start_rv";
	
	public final static String JOBACTION_CANCEL_RF = "cancel_rf";
	public final static String JOBACTION_START_RF = "start_rf";
	
	public final static String JOBACTION_END_IA_LUN = "end_ia_lun";
	public final static String JOBACTION_CANCEL_IA_LUN = "cancel_ia_lun";
	public final static String JOBACTION_START_IA_LUN = "start_ia_lun";
	public final static String JOBACTION_IR_IA_LUN = "ir_ia_lun";
	
}
