package com.seldevel.ecx.serviceprovider.recovery.storage.messages;

/**
 * All the Enum engine messages for tasks
 */
public enum LogMessages 
{
	//-----------------------------------------------------------------------------------------------
	// INFO messages
	//-----------------------------------------------------------------------------------------------
	//JOB TASK TITLE
	/** Resolve the job title for the given session */
	INFO_TASK_NAME_RESOLVE,
	/** Segment version of the job title for an instant access volume start */
	INFO_TASK_NAME_IA_VOL_START,
	/** Segment version of the job title for an instant access volume end */
	INFO_TASK_NAME_IA_VOL_END,
	/** Segment version of the job title for an instant access volume cancel */
	INFO_TASK_NAME_IA_VOL_CANCEL,
	/** Segment version of the job title for an instant access volume IR */
	INFO_TASK_NAME_IA_VOL_IR,
	/** Segment version of the job title for an restore volume start */
	INFO_TASK_NAME_RV_START,
	/** Segment version of the job title for an restore volume cancel */
	INFO_TASK_NAME_RV_CANCEL,
	/** Segment version of the job title for an restore file start */
	INFO_TASK_NAME_RF_START,
	/** Segment version of the job title for an restore file cancel */
	INFO_TASK_NAME_RF_CANCEL,
	
	/** Segment version of the job title for an instant access lun start */
	INFO_TASK_NAME_IA_LUN_START,
	/** Segment version of the job title for an instant access lun end */
	INFO_TASK_NAME_IA_LUN_END,
	/** Segment version of the job title for an instant access lun cancel */
	INFO_TASK_NAME_IA_LUN_CANCEL,
	/** Segment version of the job title for an instant access lun IR */
	INFO_TASK_NAME_IA_LUN_IR,
	
	//JOB RESULT MESSAGES
	/** Segment version of the job result for an instant access volume start */
	INFO_SESSION_RESULT_IA_START,
	/** Segment version of the job result for an instant access volume started */
	INFO_SESSION_RESULT_IA_STARTED,
	/** Segment version of the job result for an instant access volume start failed with auto clean */
	INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEAN,
	/** Segment version of the job result for an instant access volume start failed and now auto cleaned */
	INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEANED,
	/** Segment version of the job result for an instant access volume start failed */
	INFO_SESSION_RESULT_IA_STARTFAILED,
	/** Segment version of the job result for an instant access volume start stopped */
	INFO_SESSION_RESULT_IA_STARTSTOPPED,
	/** Segment version of the job result for an instant access volume end */
	INFO_SESSION_RESULT_IA_END,
	/* Segment version of the job result for an instant access volume end ended */
	INFO_SESSION_RESULT_IA_ENDED,
	/** Segment version of the job result for an instant access volume end failed */
	INFO_SESSION_RESULT_IA_ENDFAILED,
	/** Segment version of the job result for an instant access volume end stopped */
	INFO_SESSION_RESULT_IA_ENDSTOPPED,
	/** Segment version of the job result for an instant access volume cancel */
	INFO_SESSION_RESULT_IA_CANCEL,
	/** Segment version of the job result for an instant access volume cancelled */
	INFO_SESSION_RESULT_IA_CANCELLED,
	/** Segment version of the job result for an instant access volume cancel failed */
	INFO_SESSION_RESULT_IA_CANCELFAILED,
	/** Segment version of the job result for an instant access volume aborted */
	INFO_SESSION_RESULT_IA_ABORTED,
	/** Segment version of the job result for an instant access volume ir */
	INFO_SESSION_RESULT_IA_IR,
	/** Segment version of the job result for an instant access volume ir complete */
	INFO_SESSION_RESULT_IA_IR_COMPLETE,
	/** Segment version of the job result for an instant access volume ir failed */
	INFO_SESSION_RESULT_IA_IR_FAILED,
	/** Segment version of the job result for an instant access volume ir stopped */
	INFO_SESSION_RESULT_IA_IR_STOPPED,
	
	/** Segment version of the job result for an restore volume start */
	INFO_SESSION_RESULT_RV_START,
	/** Segment version of the job result for an restore volume started */
	INFO_SESSION_RESULT_RV_STARTED,
	/** Segment version of the job result for an restore volume start failed with auto clean */
	INFO_SESSION_RESULT_RV_STARTFAILED_AUTOCLEAN,
	/** Segment version of the job result for an restore volume start failed and now auto cleaned */
	INFO_SESSION_RESULT_RV_STARTFAILED_AUTOCLEANED,
	/** Segment version of the job result for an restore volume start failed */
	INFO_SESSION_RESULT_RV_STARTFAILED,
	/** Segment version of the job result for an restore volume start stopped */
	INFO_SESSION_RESULT_RV_STARTSTOPPED,
	/** Segment version of the job result for an restore volume end */
	INFO_SESSION_RESULT_RV_END,
	/** Segment version of the job result for an restore volume end ended */
	INFO_SESSION_RESULT_RV_ENDED,
	/** Segment version of the job result for an restore volume end failed */
	INFO_SESSION_RESULT_RV_ENDFAILED,
	/** Segment version of the job result for an restore volume end stopped */
	INFO_SESSION_RESULT_RV_ENDSTOPPED,
	/** Segment version of the job result for an restore volume cancel */
	INFO_SESSION_RESULT_RV_CANCEL,
	/** Segment version of the job result for an restore volume cancelled */
	INFO_SESSION_RESULT_RV_CANCELLED,
	/** Segment version of the job result for an restore volume cancel failed */
	INFO_SESSION_RESULT_RV_CANCELFAILED,
	/** Segment version of the job result for an restore volume aborted */
	INFO_SESSION_RESULT_RV_ABORTED,

	/** Segment version of the job result for an restore file start */
	INFO_SESSION_RESULT_RF_START,
	/** Segment version of the job result for an restore file started */
	INFO_SESSION_RESULT_RF_STARTED,
	/** Segment version of the job result for an restore file start failed with auto clean */
	INFO_SESSION_RESULT_RF_STARTFAILED_AUTOCLEAN,
	/** Segment version of the job result for an restore file start failed and now auto cleaned */
	INFO_SESSION_RESULT_RF_STARTFAILED_AUTOCLEANED,
	/** Segment version of the job result for an restore file start failed */
	INFO_SESSION_RESULT_RF_STARTFAILED,
	/** Segment version of the job result for an restore file start stopped */
	INFO_SESSION_RESULT_RF_STARTSTOPPED,
	/** Segment version of the job result for an restore file end */
	INFO_SESSION_RESULT_RF_END,
	/** Segment version of the job result for an restore file end ended */
	INFO_SESSION_RESULT_RF_ENDED,
	/** Segment version of the job result for an restore file end failed */
	INFO_SESSION_RESULT_RF_ENDFAILED,
	/** Segment version of the job result for an restore file end stopped */
	INFO_SESSION_RESULT_RF_ENDSTOPPED,
	/** Segment version of the job result for an restore file cancel */
	INFO_SESSION_RESULT_RF_CANCEL,
	/** Segment version of the job result for an restore file cancelled */
	INFO_SESSION_RESULT_RF_CANCELLED,
	/** Segment version of the job result for an restore file cancel failed */
	INFO_SESSION_RESULT_RF_CANCELFAILED,
	/** Segment version of the job result for an restore file aborted */
	INFO_SESSION_RESULT_RF_ABORTED,
	
	/** Segment version of the job result for an instant access lun start */
	INFO_SESSION_RESULT_IA_LUN_START,
	/** Segment version of the job result for an instant access lun started */
	INFO_SESSION_RESULT_IA_LUN_STARTED,
	/** Segment version of the job result for an instant access lun start failed with auto clean */
	INFO_SESSION_RESULT_IA_LUN_STARTFAILED_AUTOCLEAN,
	/** Segment version of the job result for an instant access lun start failed and now auto cleaned */
	INFO_SESSION_RESULT_IA_LUN_STARTFAILED_AUTOCLEANED,
	/** Segment version of the job result for an instant access lun start failed */
	INFO_SESSION_RESULT_IA_LUN_STARTFAILED,
	/** Segment version of the job result for an instant access lun start stopped */
	INFO_SESSION_RESULT_IA_LUN_STARTSTOPPED,
	/** Segment version of the job result for an instant access lun end */
	INFO_SESSION_RESULT_IA_LUN_END,
	/** Segment version of the job result for an instant access lun end ended */
	INFO_SESSION_RESULT_IA_LUN_ENDED,
	/** Segment version of the job result for an instant access lun end failed */
	INFO_SESSION_RESULT_IA_LUN_ENDFAILED,
	/** Segment version of the job result for an instant access lun end stopped */
	INFO_SESSION_RESULT_IA_LUN_ENDSTOPPED,
	/** Segment version of the job result for an instant access lun cancel */
	INFO_SESSION_RESULT_IA_LUN_CANCEL,
	/** Segment version of the job result for an instant access lun cancelled */
	INFO_SESSION_RESULT_IA_LUN_CANCELLED,
	/** Segment version of the job result for an instant access lun cancel failed */
	INFO_SESSION_RESULT_IA_LUN_CANCELFAILED,
	/** Segment version of the job result for an instant access lun aborted */
	INFO_SESSION_RESULT_IA_LUN_ABORTED,
	
	/** Segment version of the job log for an instant access volume options */
	INFO_SESSION_LOG_IA_VOL_OPTIONS,
	/** Segment version of the job log for an instant access lun options */
	INFO_SESSION_LOG_IA_LUN_OPTIONS,
	/** Default Segment version of the job log for an instant access volume options */
	INFO_SESSION_LOG_IA_VOL_DEFAULT_OPTIONS,
	/** Default Segment version of the job log for an instant access lun options */
	INFO_SESSION_LOG_IA_LUN_DEFAULT_OPTIONS, 
	/** Segment version of the job log for a restore volume options */
	INFO_SESSION_LOG_RESTORE_VOL_OPTIONS,
	/** Segment version of the job log for an restore file options */
	INFO_SESSION_LOG_RESTORE_FILE_OPTIONS,
	/** Default Segment version of the job log for an restore volume options */
	INFO_SESSION_LOG_RESTORE_VOL_DEFAULT_OPTIONS,
	/** Default Segment version of the job log for an restore file options */
	INFO_SESSION_LOG_RESTORE_FILE_DEFAULT_OPTIONS,
	
	/** see log details */
	INFO_SEE_LOG_DETAILS,
	
	/** Snapshot copy is primary */
	INFO_SNAPSHOTCOPY_PRIMARY,
	/** Snapshot copy is mirror */
	INFO_SNAPSHOTCOPY_MIRROR,
	/** Snapshot copy is vault */
	INFO_SNAPSHOTCOPY_VAULT,
	/** Message for LoadCatalogData step */
	INFO_STEP_LOADCATALOG,
	/** Message for LoadNetAppData step */
	INFO_STEP_LOADNETAPPDATA,
	/** Message for LocateStorageItem step */
	INFO_STEP_LOCATELUN,
	/** Message for RescanLUN step */
	INFO_STEP_RESCANLUN,
	/** Message for MapLUN step */
	INFO_STEP_MAPLUN,
	/** Message for UnMapLUN step */
	INFO_STEP_UNMAPLUN,	
	/** Message for MountVolumeShare step */
	INFO_STEP_MOUNTVOLUMESHARE,
	/** Message for UnMountVolumeShare step */
	INFO_STEP_UNMOUNTVOLUMESHARE,
	/** Message for CreateSnapshotClone step */
	INFO_STEP_CREATESNAPSHOTCLONE,
	/** Message for DeleteSnapshotClone step */
	INFO_STEP_DELETESNAPSHOTCLONE,
	/** Message for RestoreVolume step */
	INFO_STEP_RESTOREVOLUME,
	/** Message for RestoreFile step */
	INFO_STEP_RESTOREFILE,
	/** Message for RestoreFile steps for file groups */
	INFO_STEP_RESTOREFILE_GROUP,
	/** Message for SplitCloneVolume step */
	INFO_STEP_SPLITCLONEVOLUME,
	/** Generic message showing a step is in progress */
	INFO_STEP_IN_PROGRESS,
	/** Message showing a step is in progress with a count of processed items */
	INFO_STEP_IN_PROGRESS_WITH_COUNT,
	/** Message for percentage in progress */
	INFO_STEP_PROGRESS_PERCENTAGE,
	/** Message that we are sleeping for a given period of seconds */
	INFO_STEP_SLEEPFOR_SECONDS,
	/** Message that we are sleeping for a number of minutes */
	INFO_STEP_SLEEPFOR_MINUTES,
	/** Message that we are rescanning a storage will processing */
	INFO_STEP_PROGRESS_RESCANSTORAGE,
	/** Generic message showing a step has completed */
	INFO_STEP_COMPLETED,
	/** Message showing a step has completed with a count of processed items */
	INFO_STEP_COMPLETED_WITH_COUNT,
	
	//-----------------------------------------------------
	// ERROR messages
	//-----------------------------------------------------
	/** Generic Error message showing a step has failed */
	ERROR_STEP_FAILED,
	/** Generic Error message showing a step has failed with a count of processed items */
	ERROR_STEP_FAILED_WITH_COUNT,
	/** General NetApp error when failed to create session */
	ERROR_NETAPP_CREATESESSSION,
	/** General NetApp error when failed to clone volume */
	ERROR_NETAPP_CLONEVOLUME,
	/** NetApp error when failed to clone as volume already exists */
	ERROR_NETAPP_CLONEVOLUME_ALREADYEXISTS,
	/** NetApp error when failed to clone due to snapshot */
	ERROR_NETAPP_CLONEVOLUME_GETSNAPSHOT,
	/** General NetApp error when failed to destroy volume */
	ERROR_NETAPP_DESTROYVOLUME,
	/** NetApp error when failed to load volume */
	ERROR_NETAPP_GETVOLUME,
	/** NetApp error when failed to load NetApp clustered or 7-mode data */
	ERROR_NETAPP_GETNETAPP,
	/** NetApp error when failed to get logical interfaces */
	ERROR_NETAPP_GETNETINTERFACES,
	/** General NetApp error when failed to get LUN from NetApp cluster */
	ERROR_NETAPP_GETLUN,
	/** General NetApp error when failed to map LUN */
	ERROR_NETAPP_MAPLUN,
	/** MapLUN NetApp error when failed to find a host specified ie no matching host found ie not possible to subscribe */
	ERROR_NETAPP_MAPLUN_NOHOST,
	/** General NetApp error when failed to get unmap LUN */
	ERROR_NETAPP_UNMAPLUN,
	/** MountVolume NetApp error when failed to mount volume */
	ERROR_NETAPP_MOUNT_VOLUME,
	/** MountVolume NetApp error when failed to unmount volume */
	ERROR_NETAPP_UNMOUNT_VOLUME,
	/** MountVolume NetApp error when an error occuurs setting the ACL for the share */
	ERROR_NETAPP_VOLUME_SET_SHARE_ACL,
	/** General NetApp error when failed to get all snapshots from NetApp filer */
	ERROR_NETAPP_GETNFSNAPSHOT,
	/** General NetApp error when failed to get recovery point ESX command */
	ERROR_NETAPP_GETRECOVERYPNT_ESX,
	/** General NetApp error when failed restore volume */
	ERROR_NETAPP_RESTOREVOLUME,
	/** General NetApp error when failed restore file */
	ERROR_NETAPP_RESTOREFILE,
	/** General NetApp error when failed to get restore volume status */
	ERROR_NETAPP_RESTOREVOLUMESTATUS,
	/** General NetApp error when failed to get restore file status */
	ERROR_NETAPP_RESTOREFILESTATUS,
	/** General NetApp error when failed to get resolve snapshot for restore */
	ERROR_NETAPP_RESOLVESNAPSHOTFORRESTORE,
	/** General NetApp error when failed to get create poolVolume for restore  */
	ERROR_NETAPP_CREATEVOLUMEFORRESTORE,
	/** General NetApp error when failed to get find compatible aggreagates for restore  */
	ERROR_NETAPP_FINDAGGREGATESFORRESTORE,
	/** General NetApp error when failed to split clone volume */
	ERROR_NETAPP_SPLITCLONEVOLUME,
	/** General NetApp error when failed to stop split clone volume */
	ERROR_NETAPP_SPLITCLONEVOLUMESTOP,
	/** General NetApp error when failed to get status of split clone volume */
	ERROR_NETAPP_SPLITCLONEVOLUMESTATUS,
	/** General NetApp error when failed to get snapshot id */
	ERROR_NETAPP_GETSNAPSHOTID,
	/** General NetApp error when failed to find snapshot id */
	ERROR_NETAPP_FINDSNAPSHOTID,
	/** General format string for all Exceptions returned from Netapp Interface method calls */
	FORMAT_NETAPP_CREATESESSION_EXCEPTION_MGS,
	/** General format string for all Exceptions returned from Netapp Interface method calls */
	FORMAT_NETAPP_EXCEPTION_MGS,
	/** General format string for general exceptions */
	FORMAT_GENERAL_EXCEPTION_MGS,
	/** General format string for exception in a step */
	FORMAT_STEP_EXCEPTION_MGS,
	/*** General format string for authentication exceptions */
	FORMAT_AUTH_EXCEPTION_MGS,
	/*** General format for invalid uri exceptions */
	FORMAT_URI_EXCEPTION_MGS,
	/*** General format for API call and invalid response */
	FORMAT_REST_EXCEPTION_MGS,
	/*** General format for API call and server exception response */
	FORMAT_REST_SERVER_EXCEPTION_MGS,
	
	
	/** Job Action End IA volume */
	JOBACTION_TITLE_END_IA_VOL,
	/** Job Action cancel IA volume */
	JOBACTION_TITLE_CANCEL_IA_VOL,
	/** Job Action start IA volume */
	JOBACTION_TITLE_START_IA_VOL,
	/** Job Action IR IA volume */
	JOBACTION_TITLE_IR_IA_VOL,
	/** Job Action cancel Restore Volume */
	JOBACTION_TITLE_CANCEL_RV,
	/** Job Action start Restore Volume */
	JOBACTION_TITLE_START_RV,
	/** Job Action cancel Restore File */
	JOBACTION_TITLE_CANCEL_RF,
	/** Job Action start Restore File */
	JOBACTION_TITLE_START_RF,
	/** Job Action End IA Lun */
	JOBACTION_TITLE_END_IA_LUN,
	/** Job Action cancel IA Lun */
	JOBACTION_TITLE_CANCEL_IA_LUN,
	/** Job Action start IA Lun */
	JOBACTION_TITLE_START_IA_LUN,
	/** Job Action IR IA Lun */
	JOBACTION_TITLE_IR_IA_LUN,
	
	/** Info message that a clone already exists */
	INFO_CLONE_ALREADY_EXISTS,
	/** Info message stating clone will be created on mirror resource */
	INFO_CREATING_CLONE_MIRROR,
	/** Info message stating clone will be created on vault resource */
	INFO_CREATING_CLONE_VAULT,
	/** Info message stating clone will be created on primary resource */
	INFO_CREATING_CLONE_PRIMARY,
	/** Info message stating clone is being deleted */
	INFO_DELETING_CLONE,
	/** Info message stating share is being dismounted */
	INFO_DISMOUNT_SHARE,
	/** Info message stating attempting to dismount a share, but there wasn't one */
	INFO_DISMOUNT_SHARE_SKIP,
	/** Info message stating getting destination */
	INFO_LOADING_DESTINATION,
	/** Info message stating getting destination VStorageServer */
	INFO_LOADING_DESTINATION_VSERVER,
	/** Info message stating attempting to get the cluster details of the VStorageServer */
	INFO_LOADING_DESTINATION_CLUSTER,
	/** Info message stating getting source */
	INFO_LOADING_SOURCE,
	/** Info message stating getting source volume */
	INFO_LOADING_SOURCE_VOLUME,
	/** Info message stating getting destination aggregrate for the volume */
	INFO_LOADING_DESTINATION_AGG,	
	/** Info message stating getting new volume on destination */
	INFO_LOADING_DESTINATION_VOL_NEW,
	/** Info message stating getting existing vol on destination */
	INFO_LOADING_DESTINATION_VOL_EXISTING,
	/** Info message stating getting volume on primary destination */
	INFO_LOADING_DESTINATION_VOL_PRIMARY,
	/** Info message stating getting destination volume */
	INFO_LOADING_DESTINATION_VOL,
	/** Info message stating getting destination aggregrate for the volume */
	INFO_LOADING_AGG,
	/** Info message stating getting destination file */
	INFO_LOADING_DESTINATION_FILE,
	/** Info message stating getting source file */
	INFO_LOADING_SOURCE_FILE,
	/** Info message stating getting new file on destination */
	INFO_LOADING_DESTINATION_FILE_NEW,
	/** Info message stating getting file on primary destination */
	INFO_LOADING_DESTINATION_FILE_PRIMARY,
	/** Info message stating getting recovery point */
	INFO_LOADING_RECOVERY_POINT,
	/** Info message stating getting NetApp server information */
	INFO_LOADING_NA_SERVER,
	/** Info message stating getting NetApp network information */
	INFO_LOADING_NA_NETWORK,
	/** Info message stating getting NetApp snapshot clone information */
	INFO_LOADING_NA_SNAPSHOT_CLONE,
	/** Info message stating getting NetApp snapshot copy information */
	INFO_LOADING_NA_SNAPSHOT_COPY,
	/** Info message stating NetApp volume not found */
	INFO_NA_VOLUME_NOT_FOUND,
	/** Info message stating getting NetApp volume information */
	INFO_LOADING_NA_VOLUME,
	/** Info message stating mounting volume share for both nfs and cifs*/
	INFO_MOUNTING_VOL_NFS_CIFS,
	/** Info message stating mounting volumes nfs share */
	INFO_MOUNTING_VOL_NFS,
	/** Info message stating mounting volumes cifs share */
	INFO_MOUNTING_VOL_CIFS,
	/** Info message stating no volumes share type specified cant be mounted */
	INFO_MOUNTING_VOL_NONE,
	/** nfs mount path */
	INFO_MOUNT_VOL_NFS_PATH,
	/** cifs mount path */
	INFO_MOUNT_VOL_CIFS_PATH,	
	/** error stating volume nfs share is unmounted */
	ERROR_MOUNT_VOL_NFS_UNMOUNTED,
	/** info which toragae we are using to restore this file */
	INFO_RESTORE_FILE_PRIMARY,
	/** Info message */
	INFO_RESTORE_FILE_MIRROR,
	/** Info message */
	INFO_RESTORE_FILE_VAULT,
	/** info status of the restore file on the primary */
	INFO_RESTORE_FILE_STATUS_PRIMARY,
	/** info status of the restore file on the mirror */
	INFO_RESTORE_FILE_STATUS_MIRROR,
	/** info status of the restore file on the vault */
	INFO_RESTORE_FILE_STATUS_VAULT,
	/** info which toragae we are using to restore this volume */
	INFO_RESTORE_VOL_NEW_PRIMARY,
	/** Info message */
	INFO_RESTORE_VOL_NEW_MIRROR,
	/** Info message */
	INFO_RESTORE_VOL_NEW_VAULT,
	/** info which toragae we are using to restore this volume */
	INFO_RESTORE_VOL_EXISTING,
	/** Info message */
	INFO_RESTORE_VOL_SOURCE_PRIMARY,
	/** Info message */
	INFO_RESTORE_VOL_SOURCE_MIRROR,
	/** Info message */
	INFO_RESTORE_VOL_SOURCE_VAULT,
	/** info which source restore volume share we are not mounting as we dont need to */
	INFO_MOUNT_NEW_SKIP,
	/** info which source restore volume share we are mounting */
	INFO_MOUNT_NEW,
	/** info which source restore volume share we have mounted */
	INFO_MOUNTED_NEW,
	/** info status of the restore volume new on the primary */
	INFO_RESTORE_VOL_NEW_STATUS_PRIMARY,
	/** info status of the restore volume new on the mirror */
	INFO_RESTORE_VOL_NEW_STATUS_MIRROR,
	/** info status of the restore volume new on the vault */
	INFO_RESTORE_VOL_NEW_STATUS_VAULT,
	/** info status of the restore volume existing on the primary */
	INFO_RESTORE_VOL_EXISTING_STATUS_PRIMARY,
	/** info status of the restore volume existing on the mirror */
	INFO_RESTORE_VOL_EXISTING_STATUS_MIRROR,
	/** info status of the restore volume existing on the vault */
	INFO_RESTORE_VOL_EXISTING_STATUS_VAULT,
	/** info status of the restore volume source on the primary */
	INFO_RESTORE_VOL_SOURCE_STATUS_PRIMARY,
	/** info status of the restore volume source on the mirror */
	INFO_RESTORE_VOL_SOURCE_STATUS_MIRROR,
	/** info status of the restore volume source on the vault */
	INFO_RESTORE_VOL_SOURCE_STATUS_VAULT,	
	/** Info message */
	INFO_RESOTRE_MOUNT,
	/** Info message for split clone */
	INFO_SPLIT_CLONE,
	/** Info message split clone has started */
	INFO_SPLIT_CLONE_STARTED,
	/** Info message split clone has completed */
	INFO_SPLIT_CLONE_COMPLETED,
	/** Info message split clone status */
	INFO_SPLIT_CLONE_STATUS,
	/** Info message for unmounting a volume */
	INFO_UNMOUNT_VOLUME_SHARE,
	/** Info message stating getting primary site */
	INFO_LOADING_SITE,
	/** error message stating unable to find copy type site to use*/
	ERROR_LOADCATALODATA_NO_COPY_SITE,
	/** Info message stating the recovery point snapshots */
	INFO_RECOVERY_POINT_SNAPSHOTS,
	/** error message stating unable to find valid snapshot needed for storage item */
	ERROR_NO_AVAILABLE_SNAPSHOT,
	/** Info message */
	INFO_MAPPING_LUN,
	/** Info message */
	INFO_MAPPING_LUN_RESULT,
	/** Info message */
	INFO_MAPPING_LUN_RESULT_DIFF,
	/** Info for message loading hosts */
	INFO_LOADING_HOSTS,
	/** error message for getting host */
	ERROR_GET_HOST,
	/** Info message that restore of Volume is looking for origianl nfs / cifs share */
	INFO_RESTORE_ORIGINAL_VOLUME_NOT_FOUND,
	/** Error message that restore of volume could not find original nfs or cifs share to restore from given fcm params no copy type*/
	ERROR_RESTORE_VOL_FCM_ORIGINAL,
	/** Info message stating that we have found some policies which we need to purge as they was marked for delete */
	INFO_FOUND_DELETED_POLICIES,
	/** Info message stating that we have found some pending sessions which we need to resume */
	INFO_FOUND_PENDING_SESSIONS,
	/** Info message stating resuming sessions */
	INFO_RESUMING_SESSIONS,
	/** Info message stating resumed sessions */
	INFO_RESUMED_SESSIONS,
	/** Info message stating waiting for sessions to end */
	INFO_WAITING_SESSIONS,
	/** Info message stating purged delete policies */
	INFO_PURGED_DELETED_POLICIES,
	/** Info message stating thread stopping */
	INFO_MAINTENANCE_TASK_STOPPING,
	
	
	//-----------------------------------------------------------------------------------------------
	// ERROR messages
	//-----------------------------------------------------------------------------------------------
	/** General Error message for load catalog data step */
	ERROR_GENERAL_LOADCATALOG,
	/** General Error message for load NetApp data step */
	ERROR_GENERAL_LOADNETAPP,
	/** General Error message for create snapshot clone */
	ERROR_CREATESNAPSHOTCLONE,
	/** General Error message for destroy snapshot clone */
	ERROR_DESTROYSNAPSHOTCLONE,
	/** General Error message for load NetApp data step */
	ERROR_LOADNETAPPDATA,
	/** General Error message for load NetApp data step */
	ERROR_LOADNETAPPDATA_GENERAL,
	/** General Error message for map LUN  step */
	ERROR_MAPLUN,
	/** General Error message for un map LUN  step */
	ERROR_UNMAPLUN,
	/** General Error message tfor mount volume share step */
	ERROR_MOUNTVOLUMESHARE,
	/** General Error message for unmount volume share step */
	ERROR_UNMOUNTVOLUMESHARE,
	/** General Error message for restore volume step */
	ERROR_RESTOREVOLUME,
	/** General Error message for restore file step */
	ERROR_RESTOREFILE,
	/** General Error message for restore volume status step */
	ERROR_RESTOREVOLUMESTATUS,
	/** General Error message for restore file status step */
	ERROR_RESTOREFILESTATUS,	
	/** General Error message for split clone volume step */
	ERROR_SPLITCLONEVOLUME,
	/** General Error message for stop split clone volume step */
	ERROR_SPLITCLONEVOLUMESTOP,
	/** General Error message for status split clone volume step */
	ERROR_SPLITCLONEVOLUMESTATUS,
	/** General Error message for creating new clone and online lun */
	ERROR_ONLINELUN,
	/** General Error message for load catalog * store that is missing data */
	ERROR_LOADCATALODATA,
	/** General Error message for load catalog * store that is missing data */
	ERROR_LOADCATALODATA_VCENTER_MULTIPLE_DEST,
	/** error message stating unable to find copy type site to use */
	ERROR_LOADCATALODATA_NO_COPY_TYPE,
	/** General Error message for load storage step as it could not locate the required lun */
	ERROR_LOCATESTORAGE_LOAD,
	/** General Error message for load storage step as we failed to rescan for the required lun */
	ERROR_LOCATESTORAGE_RESCAN,
	/** General Error message for load storage step as rescan storage could not find all the required luns */
	ERROR_LOCATESTORAGE_MISSINGLUNS,
	/** General Error message for overwriting of VM across ESX servers */
	ERROR_OVERWRITEVM,
	/** General Error message for rescanning of storage at the end of a session */
	ERROR_RESCANSTORAGE,	
	/** General Error message for policy having invalid content */
	ERROR_INVALID_POLICY_DEFN,
	/** General Error message for policy verification failed */
	ERROR_INVALID_POLICY_VERIFICATION_FAILED,
	/** General Error message for policy verification of missing sources */
	ERROR_INVALID_POLICY_MISSING_SOURCES,
	/** General Error message for policy verification of missing source href */
	ERROR_INVALID_POLICY_MISSING_SOURCE_HREF,
	/** General Error message for policy verification of missing source resource type */
	ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE,
	/** General Error message for policy verification resource type not supported */
	ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE,
	/** General Error message for policy verification of missing source version */
	ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION,
	/** General Error message for policy verification of missing source version href */
	ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF,
	/** General Error message for policy verification of invalid source version href choose relative latest eg latest 1st, latest 2nd etc */
	ERROR_INVALID_POLICY_INVALID_SOURCE_VERSION_COPY_LATEST,
	/** General Error message for policy verification of missing source version href choose relative latest eg latest 1st, latest 2nd etc */
	ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_LATEST,
	/** General Error message for policy verification if missing version copy href eg specific session */
	ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF,
	/** General Error message for policy verification of missing sub policy */
	ERROR_INVALID_POLICY_MISSING_SUB_POLICY,
	/** General Error message for policy verification only 1 sub policy supported */
	ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED,
	/** General Error message for policy verification of missing type */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE,
	/** General Error message for policy verification of invalid type */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE,
	/** General Error message for policy verification of invalid destAggrResource */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DESTAGGRRESOURCE,
	/** General Error message for policy verification of invalid destAggrResource type */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DESTAGGRRESOURCE_TYPE,
	/** General Error message for policy verification of invalid map destAggrResource */
	ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_DESTAGGRRESOURCE,
	/** General Error message for policy verification of invalid destAggrResource type */
	ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_DESTAGGRRESOURCE_TYPE,
	/** General Error message for policy verification of invalid target */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,
	/** General Error message for policy verification of missing target type */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,
	/** General Error message for policy verification of invalid target type */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,
	/** General Error message for policy verification of invalid target map */
	ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_TARGET,
	/** General Error message for policy verification of missing target type for target map */
	ERROR_INVALID_POLICY_SUB_POLICY_MAP_MISSING_TARGET_TYPE,
	/** General Error message for policy verification of invalid target type for target map */
	ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_TARGET_TYPE,
	/** General Error message for policy verification of missing destShare */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_NAME,
	/** General Error message for policy verification of missing destShare type */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_TYPE,
	/** General Error message for policy verification type supported are either cifs or nfs */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_TYPE,
	/** General Error message for policy verification if use cifs perms is set it must be true or false */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_CIFS_PERMISSION,
	/** General Error message for policy verification */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_CIFS_OPT_SYMLINK,
	/** General Error message for policy verification of missing destInitiator */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_INITIATOR_NAME,
	/** General Error message for policy verification of missing destInitiator type */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_INITIATOR_TYPE,
	/** General Error message for policy verification of invalid destInitiator type */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_INITIATOR_TYPE,
	/** General Error message for policy verification multiple destShare */
	ERROR_INVALID_POLICY_SUB_POLICY_DUPLICATE_DEST_SHARE,
	/** General Error message for policy verification multiple destInitiator */
	ERROR_INVALID_POLICY_SUB_POLICY_DUPLICATE_DEST_INITIATOR,
	/** General Error message for policy verification multiple destVolume */
	ERROR_INVALID_POLICY_SUB_POLICY_DUPLICATE_DEST_VOLUME,
	/** General Error message for policy verification multiple destFile */
	ERROR_INVALID_POLICY_SUB_POLICY_DUPLICATE_DEST_FILE,
	/** General Error message for policy verification multiple destMirror */
	ERROR_INVALID_POLICY_SUB_POLICY_DUPLICATE_DEST_MIRROR,
	/** General Error message for policy verification missing destVolumeMapping */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_MAP,
	/** General Error message for policy verification of missing dest volume href */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_HREF,
	/** General Error message for policy verification of missing dest volume resourcetype */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_TYPE,
	/** General Error message for policy verification of invalid dest volume resourcetype */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VOLUME_TYPE,
	/** General Error message for policy verification of missing dest volume recovery target */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_RECOVERYTARGET,
	/** General Error message for policy verification of invalid dest volume recovery target */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VOLUME_RECOVERYTARGET,	
	/** General Error message for policy verification of missing dest file href */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_FILE_HREF,
	/** General Error message for policy verification of missing dest file resourcetype */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_FILE_TYPE,
	/** General Error message for policy verification of invalid dest file resourcetype */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_FILE_TYPE,
	/** General Error message for policy verification of missing dest mirror href */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_MIRROR_HREF,
	/** General Error message for policy verification of missing dest mirror resourcetype */
	ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_MIRROR_TYPE,
	/** General Error message for policy verification of invalid dest mirror resourcetype */
	ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_MIRROR_TYPE,
	
	/** Invalid action */
	ERROR_INVALID_ACTION,
	/** Invalid action cannot use files in combo with this option */
	ERROR_SESSIONOVERWRITE_OPTION,
	/** Invalid action recovery file blocked by the option**/
	ERROR_SESSIONOVERWRITE_RESTOREVOLUME,
	/** cannot split clone due to not being supported on storage*/
	ERROR_SPLIT_CLONE_NOT_SUPPORTED,
	/** cannot split clone due to the source being a snapshot*/
	ERROR_SPLIT_CLONE_FROM_SNAPSHOT,
	/** not needed as the source volume is same as the destination volume */
	ERROR_SPLIT_CLONE_NOT_NEEDED;
}
