/*
 * Holds the string keys and names shared across the IBM FCM catalog provider: the policy types it
 * accepts, task and chunk executor types, Spring bean names, keys into the policy spec and session
 * properties, and labels for status messages.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

public class FCMServiceProviderConstants {
	/**
	 * Either policy type is accepted by the instance factory, compared without regard to case.
	 */
	public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.catalog.ibmfcm";
	public static final String POLICY_TYPE_1_2 = "CATALOG.IBM.FCM";
	public static final String TASK_TYPE_RESOLVE = "IBM_FCM_RESOLVE_TASK";
	public static final String TASK_TYPE_CATALOG = "IBM_FCM_CATALOG_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "IBM_FCM_HLO_MAINTENANCE_TASK";
	public static final String CHUNK_TYPE_RESOLVE = "IBM_FCM_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_CATALOG = "IBM_FCM_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "IBM_FCM_MAINTENANCE_CHUNK";
	public static final String POLICY_STATUS_STARTED = "Started";
	public static final String POLICY_STATUS_STOPPED = "Stopped";
	public static final String POLICY_STATUS_CANCELLED = "Cancelled";
	/**
	 * Used as the task name for both the single resolve task and every catalog sub-task it spawns.
	 */
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_EXECUTE = "Catalog";

	/**
	 * Carries each catalog sub-task's index; for session 42 with three sub-jobs the indices are 0
	 * to 2 and the resource ids "42_0" to "42_2".
	 */
	public static final String PRAMETER_JOB_INDEX = "JobIndex";

	/**
	 * The job executor reads this as a session property, copies it into the policy spec and
	 * expects a list whose first entry is a map holding a "name" value.
	 */
	public static final String POLICY_DEF_SOURCES = "source";
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String POLICY_DEF_TIMEOUT = "timeout";

	public static final String TASK_PROPERTY_SERVER = "server";
	
	public static final String SOURCE_SPEC_NODE_URI = "href";
	public static final String SOURCE_SPEC_NODE_NAME = "name";
	public static final String FCM_TASK_INFO = "FCM_TASK_INFO";
	public static final String RETENTION = "retention";

	/**
	 * Session property key under which the job executor stores its catalog provider context.
	 */
	public static final String IBM_CATALOG_PROVIDER = "catalogProvider";

	static final String TASK_EXECUTOR_BEAN_NAME = "spFCMTaskExecutor";
	static final String JOB_EXECUTER_BEAN_NAME = "spFCMJobExecutor";
	static final String RESOLVE_CHUNK_BEAN_NAME = "spFCMResolveChunk";
	static final String CATALOG_CHUNK_BEAN_NAME = "spFCMCatalogChunk";
	static final String MAINTENANCE_CHUNK_BEAN_NAME = "spMaintenanceChunk";
	
	public static final String SUPPORTED_DEVICE_TYPE = "SVC";
	public static final String FCM_BACKUP_MODE_WITH_SNAPSHOT = "SNAPSHOT_INCL_MEM";
	public static final String FCM_BACKUP_MODE_WITH_SNAPSHOT_EXCLUDE_MEM= "SNAPSHOT_EXCL_MEM"; 

	public static final String FCM_VM_SNAPSHOT = "FCM_SNAP_{0}";

	public static final String FCM_TASK_RESULT = "FCM_TASK_RESULT";
	public static final String FCM_TASK_STATUS = "FCM_TASK_STATUS";

	// Strings formatting for messages

	public static final String PROVIDER_OBJECT_NAME = "Backup(s) being cataloged";
	public static final String STATUS_TOTAL_OBJECTS = "Total objects";
	public static final String STATUS_TOTAL_BACKUP_IN_FCM = "Total number of FCM backup(s)";
	public static final String STATUS_UNSUPPORTED_BACKUP_IN_FCM = "Unsupported backup(s)";
	public static final String STATUS_BACKUP_ALREADY_IN_CATALOG = "Backup(s) already  in catalog";
	public static final String STATUS_BACKUP_BEING_INDEXED = "Backup being indexed";
	public static final String STATUS_BACKUP_BEING_PURGED = "Backup(s) being purged from catalog";
	public static final String DEVICE_CLASS_REMOTE_VALUE = "YES";
	public static final String METADATA_VSPHERE = "vsphere:{0}";
	public static final String METADATA_DATACENTER = "datacenter:{0}";
	public static final String METADATA_FOLDER = "folder:{0}";

	private FCMServiceProviderConstants() {

	}
}
