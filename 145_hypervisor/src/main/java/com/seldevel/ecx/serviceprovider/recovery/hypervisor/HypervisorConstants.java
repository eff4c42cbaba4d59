/*
 * Holds the fixed values for a hypervisor recovery module: a policy type, task and chunk type
 * identifiers, executor and step bean names, naming prefixes and suffixes, log intervals and job
 * action names. Every member is a public static final field with a constant initializer, so the
 * class keeps no state that changes at run time and needs no particular call order. Each
 * initializer is a compile-time constant expression, so the compiler copies its value into every
 * class that reads it. A changed value reaches those classes only after they are recompiled.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance would carry
 * nothing, because every field is static.
 */
public class HypervisorConstants {
	/**
	 * The policy type uses a dotted lowercase form, unlike the upper-case, underscore-joined task
	 * and chunk identifiers below.
	 */
	public static final String POLICY_TYPE = "serviceprovider.recovery.hypervisor";
	
	/**
	 * Task type values share the RECOVERY_HYPERVISOR_ prefix and end in _TASK. For every one of
	 * them, a CHUNK_TYPE_ constant with the same name suffix is declared further down, which lets
	 * a new entry be checked against both lists.
	 */
	public static final String TASK_TYPE_RESOLVE = "RECOVERY_HYPERVISOR_RESOLVE_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "RECOVERY_HYPERVISOR_MAINTENANCE_TASK";
	
	/**
	 * The IA group has recovery, end, cancel and IR variants. The attachment group below repeats
	 * the same four, with _ATTACHMENT inserted after IA in both name and value.
	 */
	public static final String TASK_TYPE_IA_RECOVERY = "RECOVERY_HYPERVISOR_IA_RECOVERY_TASK";
	public static final String TASK_TYPE_IA_END = "RECOVERY_HYPERVISOR_IA_END_TASK";
	public static final String TASK_TYPE_IA_CANCEL = "RECOVERY_HYPERVISOR_IA_CANCEL_TASK";
	public static final String TASK_TYPE_IA_IR = "RECOVERY_HYPERVISOR_IA_IR_TASK";
	
	public static final String TASK_TYPE_IA_ATTACHMENT_RECOVERY = "RECOVERY_HYPERVISOR_IA_ATTACHMENT_RECOVERY_TASK";
	public static final String TASK_TYPE_IA_ATTACHMENT_END = "RECOVERY_HYPERVISOR_IA_ATTACHMENT_END_TASK";
	public static final String TASK_TYPE_IA_ATTACHMENT_CANCEL = "RECOVERY_HYPERVISOR_IA_ATTACHMENT_CANCEL_TASK";
	public static final String TASK_TYPE_IA_ATTACHMENT_IR = "RECOVERY_HYPERVISOR_IA_ATTACHMENT_IR_TASK";

	
	/**
	 * The IV group has five variants. Compared with IA it adds RRP and CLONE and has no IR entry.
	 */
	public static final String TASK_TYPE_IV_RECOVERY = "RECOVERY_HYPERVISOR_IV_RECOVERY_TASK";
	public static final String TASK_TYPE_IV_END = "RECOVERY_HYPERVISOR_IV_END_TASK";
	public static final String TASK_TYPE_IV_CANCEL = "RECOVERY_HYPERVISOR_IV_CANCEL_TASK";
	public static final String TASK_TYPE_IV_RRP = "RECOVERY_HYPERVISOR_IV_RRP_TASK";
	public static final String TASK_TYPE_IV_CLONE = "RECOVERY_HYPERVISOR_IV_CLONE_TASK";
	
	public static final String TASK_TYPE_DISK_REPLACE_RECOVERY = "RECOVERY_HYPERVISOR_DISK_REPLACE_RECOVERY_TASK";
	
	/**
	 * These two values start with RECOVERY_TSM_ instead of RECOVERY_HYPERVISOR_. Only recovery and
	 * end exist as TSM IV task types, while the TSM IV executor names further down also include
	 * cancel, RRP and clone.
	 */
	public static final String TASK_TYPE_TSM_IV_RECOVERY = "RECOVERY_TSM_IV_RECOVERY_TASK";
	public static final String TASK_TYPE_TSM_IV_END = "RECOVERY_TSM_IV_END_TASK";
	
	//logical disk
	public static final String TASK_TYPE_LDIV_RECOVERY = "RECOVERY_HYPERVISOR_LDIV_RECOVERY_TASK";
	/**
	 * The logical-disk group repeats the IV recovery, RRP and clone variants but has no end or
	 * cancel entry.
	 */
	public static final String TASK_TYPE_LDIV_RRP = "RECOVERY_HYPERVISOR_LDIV_RRP_TASK";
	public static final String TASK_TYPE_LDIV_CLONE = "RECOVERY_HYPERVISOR_LDIV_CLONE_TASK";
	
	/**
	 * In the value, CLUSTER comes before RESCAN, the reverse of the constant name's word order. A
	 * text search for the value needs the words in that order.
	 */
	public static final String TASK_TYPE_RESCAN_CLUSTER = "RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK";
	
	/**
	 * Chunk type values correspond one for one with the task types above. Starting with the IA
	 * group, several values contain a space between two segments where the constant names use an
	 * underscore. These are plain strings, so anything compared against them must match every
	 * character, the space included.
	 */
	public static final String CHUNK_TYPE_RESOLVE = "RECOVERY_HYPERVISOR_RECOVERY_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "RECOVERY_HYPERVISOR_VMWARE_RECOVERY_MAINTENANCE_CHUNK";
	
	public static final String CHUNK_TYPE_IA_RECOVERY = "RECOVERY_HYPERVISOR_IA RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IA_END = "RECOVERY_HYPERVISOR_IA END_CHUNK";
	/**
	 * This value ends in CLEANUP_CANCEL rather than _CHUNK, and the attachment cancel value
	 * follows the same pattern. The IV cancel value instead ends in CANCEL_CHUNK.
	 */
	public static final String CHUNK_TYPE_IA_CANCEL = "RECOVERY_HYPERVISOR_IA CLEANUP_CANCEL";
	/**
	 * The IR value is joined with underscores throughout, unlike the spaced recovery and end
	 * values next to it.
	 */
	public static final String CHUNK_TYPE_IA_IR = "RECOVERY_HYPERVISOR_IA_IR_CHUNK";
	
	public static final String CHUNK_TYPE_IA_ATTACHMENT_RECOVERY = "RECOVERY_HYPERVISOR_IA_ATTACHMENT RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IA_ATTACHMENT_END = "RECOVERY_HYPERVISOR_IA_ATTACHMENT END_CHUNK";
	public static final String CHUNK_TYPE_IA_ATTACHMENT_CANCEL = "RECOVERY_HYPERVISOR_IA_ATTACHMENT CLEANUP_CANCEL";
	public static final String CHUNK_TYPE_IA_ATTACHMENT_IR = "RECOVERY_HYPERVISOR_IA_ATTACHMENT_IR_CHUNK";

	
	public static final String CHUNK_TYPE_IV_RECOVERY = "RECOVERY_HYPERVISOR_IV RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_IV_END = "RECOVERY_HYPERVISOR_IV END_CHUNK";
	public static final String CHUNK_TYPE_IV_CANCEL = "RECOVERY_HYPERVISOR_IV CANCEL_CHUNK";
	public static final String CHUNK_TYPE_IV_RRP = "RECOVERY_HYPERVISOR_IV RRP_CHUNK";
	public static final String CHUNK_TYPE_IV_CLONE = "RECOVERY_HYPERVISOR_IV CLONE_CHUNK";
	
	public static final String CHUNK_TYPE_DISK_REPLACE_RECOVERY = "RECOVERY_HYPERVISOR_DISK_REPLACE RECOVERY_CHUNK";
	
	/**
	 * The TSM chunk values keep the RECOVERY_TSM_ prefix of their task types and, like the IV
	 * values, put a space before RECOVERY or END.
	 */
	public static final String CHUNK_TYPE_TSM_IV_RECOVERY = "RECOVERY_TSM_IV RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_TSM_IV_END = "RECOVERY_TSM_IV END_CHUNK";
	
	//logical disk
	public static final String CHUNK_TYPE_LDIV_RECOVERY = "RECOVERY_HYPERVISOR_LDIV RECOVERY_CHUNK";
	public static final String CHUNK_TYPE_LDIV_RRP = "RECOVERY_HYPERVISOR_LDIV RRP_CHUNK";
	public static final String CHUNK_TYPE_LDIV_CLONE = "RECOVERY_HYPERVISOR_LDIV CLONE_CHUNK";
	
	/**
	 * The cluster rescan chunk value, like its task value, puts CLUSTER before RESCAN and contains
	 * no space.
	 */
	public static final String CHUNK_TYPE_RESCAN_CLUSTER = "RECOVERY_HYPERVISOR_CLUSTER_RESCAN_CHUNK";
	
	/**
	 * Each bean name joins two literals with +. The compiler folds this into one constant, so the
	 * value is exactly "RECOVERY_HYPERVISOR_recoveryResolveChunkExecutor" and is the same interned
	 * string as that literal written anywhere else.
	 */
	public static final String RECOVERY_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_recoveryResolveChunkExecutor";
	public static final String RECOVERY_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MaintenanceChunkExecutor";
	
	/**
	 * IA executor suffixes attach camel-case action words directly to IA, as in IArecovery, IAend,
	 * IAcancel and IAIR. The attachment versions below use _IA_ATTACHMENT_ followed by a lowercase
	 * action word.
	 */
	public static final String IA_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IArecoveryChunkExecutor";
	public static final String IA_END_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IAendChunkExecutor";
	public static final String IA_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IAcancelChunkExecutor";
	public static final String IA_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IAIRChunkExecutor";
	
	public static final String IA_ATTACHMENT_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IA_ATTACHMENT_recoveryChunkExecutor";
	public static final String IA_ATTACHMENT_END_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IA_ATTACHMENT_endChunkExecutor";
	public static final String IA_ATTACHMENT_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IA_ATTACHMENT_cancelChunkExecutor";
	public static final String IA_ATTACHMENT_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IA_ATTACHMENT_IRChunkExecutor";
	
	
	/**
	 * These reuse the hypervisor IA executor suffixes and differ from them only in the
	 * RECOVERY_TSM prefix. For example, "RECOVERY_HYPERVISOR_IArecoveryChunkExecutor" and
	 * "RECOVERY_TSM_IArecoveryChunkExecutor" are told apart by the prefix alone. No TSM IA task or
	 * chunk type constants are declared here.
	 */
	public static final String IA_TSM_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IArecoveryChunkExecutor";
	public static final String IA_TSM_END_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IAendChunkExecutor";
	public static final String IA_TSM_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IAcancelChunkExecutor";
	public static final String IA_TSM_IR_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IAIRChunkExecutor";
	
	
	public static final String IV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IVrecoveryChunkExecutor";
	public static final String IV_END_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IVendChunkExecutor";
	public static final String IV_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IVcancelChunkExecutor";
	public static final String IV_RRP_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IVrrpChunkExecutor";
	public static final String IV_CLONE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_IVcloneChunkExecutor";
	
	/**
	 * The constant name has no CHUNK, but the value still ends in ChunkExecutor. Searching by the
	 * name pattern alone would miss it.
	 */
	public static final String DISK_REPLACE_RECOVERY_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_DiskReplaceChunkExecutor";
	
	/**
	 * The TSM IV executor set has the same five suffixes as the hypervisor IV set, while only two
	 * TSM IV task and chunk types are declared above.
	 */
	public static final String TSM_IV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IVrecoveryChunkExecutor";
	public static final String TSM_IV_END_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IVendChunkExecutor";
	public static final String TSM_IV_CANCEL_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IVcancelChunkExecutor";
	public static final String TSM_IV_RRP_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IVrrpChunkExecutor";
	public static final String TSM_IV_CLONE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_IVcloneChunkExecutor";
	
	//Logical Disk Executors
	public static final String LDIV_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_LDIVrecoveryChunkExecutor";
	public static final String LDIV_RRP_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_LDVrrpChunkExecutor";
	public static final String LDIV_CLONE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_LDIVcloneChunkExecutor";
	
	/**
	 * The TSM logical-disk executor names repeat the three hypervisor suffixes exactly, with
	 * RECOVERY_TSM as the prefix.
	 */
	public static final String LDIV_TSM_RECOVERY_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_LDIVrecoveryChunkExecutor";
	public static final String LDIV_TSM_RRP_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_LDVrrpChunkExecutor";
	public static final String LDIV_TSM_CLONE_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_TSM"+"_LDIVcloneChunkExecutor";
	
	public static final String CLUSTER_RESCAN_CHUNK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_ClusterRescanChunkExecutor";
	
	/**
	 * These are a single task-level executor name and a single job-level executor name, both under
	 * the RECOVERY_HYPERVISOR prefix, beside the many chunk-level names above.
	 */
	public static final String RECOVERY_TASK_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_recoveryTaskExecutor";
	public static final String RECOVERY_JOB_EXECUTOR_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_recoveryJobExecutor";
	
	/**
	 * Step bean names from here on follow the pattern of prefix, underscore, then the step name.
	 * The first letter of the step name varies in case, as in _createVmStep against
	 * _CreateVMStreamingStep, so a name has to be copied character for character rather than
	 * rebuilt from a rule.
	 */
	public static final String CREATE_SNAPSHOT_CLONE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_createSnapshotCloneStep";
	public static final String DESTROY_SNAPSHOT_CLONE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_destroySnapshotCloneStep";
	public static final String DISMOUNT_SNAPSHOT_CLONE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_dismountSnapshotCloneStep";

	public static final String LOAD_CATALOG_DATA_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_loadCatalogDataStep";
	public static final String LOAD_NETAPP_DATA_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_loadNetAppDataStep";
	public static final String LOAD_VMWARE_DATA_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_loadVMwareDataStep";
	
	public static final String MOUNT_NFS_VOLUME_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_mountNfsVolumeStep";
	public static final String MOUNT_CIFS_VOLUME_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_mountCifsVolumeStep";

	public static final String MAP_LUN_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_mapLunStep";
	public static final String RESCAN_LUN_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_rescanLunStep";
	public static final String LOCATE_LUN_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_locateLunStep";
	public static final String REMOVE_STATIC_TARGET_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_removeStatictTargetStep";
	public static final String MOUNT_HYPERVISOR_VOLUME_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MountHypervisorVolumeStep";
	
	public static final String MOUNT_NFS_DATASTORE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_mountNfsDatastoreStep";
	
	public static final String UNMOUNT_DATASTORE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_unmountDatastoreStep";

	public static final String MOUNT_STORAGE_PROXY_VOL_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_mountStorageProxyVolStep";
	public static final String UNMOUNT_STORAGE_PROXY_VOL_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_unmountStorageProxyVolStep";
	
	/**
	 * Create and delete steps come in pairs for both VMs and vApps. The streaming create step has
	 * its own name, separate from the plain create step.
	 */
	public static final String CREATE_VM_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_createVmStep";
	public static final String CREATE_VM_STREAMING_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_CreateVMStreamingStep";
	public static final String DELETE_VM_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_deleteVmStep";
	public static final String CREATE_VAPP_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_createVappStep";
	public static final String DELETE_VAPP_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_deleteVappStep";
	public static final String SET_VAPP_START_ORDER_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_setVappStartOrderStep";
	public static final String MOVE_TO_PRODUCTION_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_moveToProductionStep";
	public static final String MOVE_TO_CLONE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_moveToCloneStep";
	
	public static final String POWER_ON_VM_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_powerOnVmStep";
	public static final String APPLY_IPCONFIG_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_applyIPConfigStep";
	public static final String RUN_PRENETWORKSCRIPT_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_runPreNetworkScriptStep";
	public static final String RUN_POSTNETWORKSCRIPT_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_runPostNetworkScriptStep";
	public static final String POWER_ON_VAPP_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_powerOnVappStep";
	
	public static final String VMOTION_VM_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_vmotionVmStep";
	
	public static final String MOUNT_VMDK_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_mountVmdkStep";
	public static final String UNMOUNT_VMDK_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_unmountVmdkStep";
	public static final String VMOTION_VMDK_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_vmotionVmdkStep";
	
	public static final String SPLIT_CLONE_VOLUME_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_splitCLoneVolumeStep";
	
	public static final String CREATE_TEMP_SNAPSHOT_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_CreateTempSnapshotStep";
	public static final String DESTROY_TEMP_SNAPSHOT_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_DestroyTempSnapshotStep";

	public static final String LOCATE_LUN_CLUSTER_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_LocateLunClusterStep";
	public static final String MOUNT_VMFS_DATASTORE_CLUSTER_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MountVmfsDatastoreClusterStep";

	/**
	 * These proxy step names have their own values, separate from the non-proxy steps above. For
	 * example, _LocateLunProxyStep differs from _locateLunStep both in the case of its first
	 * letter and in the Proxy word.
	 */
	public static final String LOCATE_LUN_PROXY_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_LocateLunProxyStep";
	public static final String MAP_LUN_PROXY_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MapLunProxyStep";
	public static final String DISMOUNT_SNAPSHOT_CLONE_PROXY_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_DismountSnapshotCloneProxyStep";
	public static final String RESCAN_LUN_PROXY_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_RescanLunProxyStep";
	public static final String MOUNT_VMDK_PROXY_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MountVmdkProxyStep";
	public static final String UNMOUNT_VMDK_PROXY_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_UnmountVmdkStep";

	/**
	 * Unlike the single-step names around them, these two values end in the plural Steps.
	 */
	public static final String VM_MOUNTER_MOUNT_STEPS_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MountSteps";
	public static final String VM_MOUNTER_UNMOUNT_STEPS_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_UnmountSteps";
	
	public static final String COPY_VM_FILES_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_CopyVmFilesStep";
	public static final String MOUNT_VMDK_RESTORE_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MountVmdkRestoreStep";
	public static final String RESTORE_VMDK_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_RestoreVmdkStep";
	public static final String MOUNT_ATTACHMENT_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_MountAttachmentStep";
	public static final String UNMOUNT_ATTACHMENT_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_UnmountAttachmentStep";
	public static final String REPLACE_VM_DISKS_STEP_BEAN_NAME = "RECOVERY_HYPERVISOR"+"_ReplaceVmDisksStep";
	
	/**
	 * In the constant name for delete, IV and DELETE run together, while its value shortens the
	 * action to IVDEL. Look up the exact spelling before referring to it.
	 */
	public static final String TSM_IV_CREATE_COMMAND_EXECUTOR_STEP_BEAN_NAME = "RECOVERY_TSM"+"_IVTEMP_CmdExecutionStep";
	public static final String TSM_IVDELETE_COMMAND_EXECUTOR_STEP_BEAN_NAME = "RECOVERY_TSM"+"_IVDEL_CmdExecutionStep";
	public static final String TSM_IA_CREATE_DISK_COMMAND_EXECUTOR_STEP_BEAN_NAME = "RECOVERY_TSM"+"_IA_CREATE_DISK_CmdExecutionStep";
	public static final String TSM_IA_DELETE_DISK_COMMAND_EXECUTOR_STEP_BEAN_NAME = "RECOVERY_TSM"+"_IA_DELETE_DISK_CmdExecutionStep";
	
	/**
	 * This has the same suffix as the hypervisor locate-LUN step name and is distinguished only by
	 * the RECOVERY_TSM prefix.
	 */
	public static final String TSM_LOCATE_LUN_STEP_BEAN_NAME ="RECOVERY_TSM"+"_locateLunStep";
	/**
	 * This constant and STORAGE_HOST_NAME_PREFIX hold the same value. A name that starts with it
	 * cannot be assigned to one kind or the other by its prefix alone.
	 */
	public static final String FLEX_CLONE_PREFIX = "SPP_";
	/**
	 * The trailing underscore separates the prefix from what follows. Prefixed to "daily", for
	 * example, it gives "Temp_daily".
	 */
	public static final String TEMP_SNAPSHOT_PREFIX = "Temp_";
	
	/**
	 * Each suffix starts with a hyphen. Appended to web01, they give web01-test, web01-clone,
	 * web01-prod or web01-ldiv. None of the four is a suffix of another, so a name's ending
	 * matches at most one of them.
	 */
	public static final String TEST_MODE_VM_SUFFIX = "-test";
	public static final String CLONE_MODE_VM_SUFFIX = "-clone";
	public static final String RECOVERY_MODE_VM_SUFFIX = "-prod";
	public static final String LDIV_MODE_VM_SUFFIX = "-ldiv";
	/**
	 * The RDM prefix is lowercase and has no separator. The VMDK extension includes its leading
	 * dot, so appending it to "disk1" gives "disk1.vmdk" without adding a dot.
	 */
	public static final String RDM_PREFIX = "rdm";
	public static final String VMDK_EXT = ".vmdk";
	public static final String STORAGE_HOST_NAME_PREFIX = "SPP_";
	
	/**
	 * The value is in milliseconds. 5*60 is evaluated as int 300, then multiplying by 1000L widens
	 * it to long, giving 300000.
	 */
	public static final long LOG_MESSAGE_DURATION = 5*60*1000L;//logs every 5 minutes
	/**
	 * 10*60*1000L evaluates to 600000 milliseconds, twice the preceding interval.
	 */
	public static final long LOG_MESSAGE_DURATION_ARCHIVE = 10*60*1000L;//logs every 10 minutes
	
	//Recovery job action names
	public static final String JOBACTION_END_IA = "end_ia";
	/**
	 * Job action values are lowercase with underscores. Variants append a word to the base action:
	 * end_ia becomes end_ia_force or end_ia_preserve. Cancel has a force variant but no preserve
	 * variant.
	 */
	public static final String JOBACTION_END_IA_FORCE = "end_ia_force";
	public static final String JOBACTION_END_IA_PRESERVE = "end_ia_preserve";
	public static final String JOBACTION_CANCEL_IA = "cancel_ia";
	public static final String JOBACTION_CANCEL_IA_FORCE = "cancel_ia_force";
	public static final String JOBACTION_START_IA = "start_ia";
	public static final String JOBACTION_IR_IA = "ir_ia";
	
	//recovery job action names for IA Attachment
	public static final String JOBACTION_END_IA_ATTACHMENT = "end_ia_attachment";
	/**
	 * Attachment actions append _attachment to the matching IA action and then _force where
	 * needed, as in end_ia_attachment_force. No preserve variant is declared for attachments.
	 */
	public static final String JOBACTION_END_IA_ATTACHMENT_FORCE = "end_ia_attachment_force";
	public static final String JOBACTION_CANCEL_IA_ATTACHMENT = "cancel_ia_attachment";
	public static final String JOBACTION_CANCEL_IA_ATTACHMENT_FORCE = "cancel_ia_attachment_force";
	public static final String JOBACTION_START_IA_ATTACHMENT = "start_ia_attachment";
	public static final String JOBACTION_IR_IA_ATTACHMENT = "ir_ia_attachment";
	
	
	/**
	 * IV actions mirror IA's end and cancel with force and preserve variants. They add start
	 * variants for test, recovery and clone modes, plus rrp and clone.
	 */
	public static final String JOBACTION_END_IV = "end_iv";
	public static final String JOBACTION_END_IV_FORCE = "end_iv_force";
	public static final String JOBACTION_END_IV_PRESERVE = "end_iv_preserve";
	public static final String JOBACTION_CANCEL_IV = "cancel_iv";
	public static final String JOBACTION_CANCEL_IV_FORCE = "cancel_iv_force";
	public static final String JOBACTION_START_IV = "start_iv";
	/**
	 * Unlike start_ia or start_iv, this value carries no type word.
	 */
	public static final String JOBACTION_START = "start";
	public static final String JOBACTION_START_TEST_IV = "start_test_iv";
	public static final String JOBACTION_START_RECOVERY_IV = "start_recovery_iv";
	public static final String JOBACTION_START_CLONE_IV = "start_clone_iv";
	public static final String JOBACTION_RRP = "rrp";
	public static final String JOBACTION_CLONE = "clone";
	
	/**
	 * The logical-disk RRP and clone actions join ld to the word with no underscore, unlike
	 * start_ldiv.
	 */
	public static final String JOBACTION_START_LDIV = "start_ldiv";
	public static final String JOBACTION_LDRRP = "ldrrp";
	public static final String JOBACTION_LDCLONE = "ldclone";
	
	/**
	 * The word order differs between the two: start_tsm_iv puts tsm after the verb, while
	 * tsm_end_iv puts it first.
	 */
	public static final String JOBACTION_START_TSM_IV = "start_tsm_iv";
	public static final String JOBACTION_TSM_END_IV = "tsm_end_iv";
	
	/**
	 * Disk replace has only a start action, with no end or cancel counterpart declared.
	 */
	public static final String JOBACTION_START_DISK_REPLACE = "start_disk_replace";
	
	
}
