/*
 * Static lookup tables for the storage recovery module. One table lists the accepted job type
 * keys. The other maps each task type string to a chunk type string and an executor name. The task
 * type strings of every registered StorageJobAction except the end-session one appear here as
 * first arguments.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;

public class StorageExecutorTypes {
	/**
	 * Job type keys come from StorageConstants, so their values are defined there and not here.
	 */
	public static final String[] JOB_TYPES = {
		StorageConstants.POLICY_TYPE, StorageConstants.POLICY_TYPE_1_2
	};

	/**
	 * Each entry takes, in order, a task type, a chunk type and an executor name. A task type
	 * produced by a StorageJobAction.getTaskType value has to appear here as a first argument.
	 * Otherwise no chunk type or executor is paired with it. The three maintenance entries share
	 * one executor name, so different task types can be routed to the same executor.
	 */
	public static final RecoveryTaskChunkType[] TASK_CHUNK_TYPES = {
		new RecoveryTaskChunkType("RECOVERY_STORAGE_RESOLVE_TASK", "RECOVERY_STORAGE_RESOLVE_CHUNK", "RECOVERY_STORAGE_recoveryResolveChunkExecutor"),
		new RecoveryTaskChunkType("IBM_SVC_RECOVERY_MAINTENANCE_TASK", "IBM_STORAGE_MAINTENANCE_CHUNK", "RECOVERY_STORAGE_recoveryMaintenanceChunkExecutor"),
		new RecoveryTaskChunkType("PURE_RECOVERY_MAINTENANCE_TASK", "PURE_STORAGE_MAINTENANCE_CHUNK", "RECOVERY_STORAGE_recoveryMaintenanceChunkExecutor"), 
		new RecoveryTaskChunkType("IBMXIV_RECOVERY_MAINTENANCE_TASK", "IBMXIV_STORAGE_MAINTENANCE_CHUNK",
		        "RECOVERY_STORAGE_recoveryMaintenanceChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_COMMON_TASK_END_SESSION", "RECOVERY_COMMON_CHUNK_END_SESSION", "RECOVERY_COMMON_EndSessionChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_VOL_RECOVERY_TASK", "RECOVERY_STORAGE_IA_VOL_RECOVERY_CHUNK", "IAvolRecoveryChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_VOL_END_TASK", "RECOVERY_STORAGE_IA_VOL_END_CHUNK", "IAvolEndChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_VOL_CANCEL_TASK", "RECOVERY_STORAGE_IA VOL_CLEANUP_CANCEL", "IAvolcancelChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_VOL_IR_TASK", "RECOVERY_STORAGE_IA VOL_IR_CHUNK", "IAvolIRChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_RV_RECOVERY_TASK", "RECOVERY_STORAGE_RV RECOVERY_CHUNK", "RVrecoveryChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_RV_CANCEL_TASK", "RECOVERY_STORAGE_RV CANCEL_CHUNK", "RVcancelChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_RF_RECOVERY_TASK", "RECOVERY_STORAGE_RF RECOVERY_CHUNK", "RFrecoveryChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_RF_CANCEL_TASK", "RECOVERY_STORAGE_RF CANCEL_CHUNK", "RFcancelChunkExecutor"), 
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_LUN_RECOVERY_TASK", "RECOVERY_STORAGE_IA_LUN_RECOVERY_CHUNK", "IAlunRecoveryChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_LUN_END_TASK", "RECOVERY_STORAGE_IA_LUN_END_CHUNK", "IAlunEndChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_LUN_CANCEL_TASK", "RECOVERY_STORAGE_IA_LUN_CANCEL", "IAlunCancelChunkExecutor"),
		new RecoveryTaskChunkType("RECOVERY_STORAGE_IA_LUN_IR_TASK", "RECOVERY_STORAGE_IA LUN_IR_CHUNK", "IAlunIRChunkExecutor")
	};
}
