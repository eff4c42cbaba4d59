/*
 * Holds the string constants shared by the storage protection service provider: policy type
 * identifiers, Spring bean names, task and chunk type keys, path separators, REST path suffixes
 * and keys for job, task and policy properties. The private constructor stops instantiation, so
 * the values are only read through static references; for example, ProtectionTaskExecutor
 * registers itself under BEAN_STORAGE_TASK_EXECUTOR and maps TASK_TYPE_RESOLVE to
 * CHUNK_TYPE_RESOLVE.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

/**
 * All the constants that are being used in the Storage protection service providers reside in this class.  
 *
 */
public class ProtectionServiceProviderConstants {
	
	/*
	Private constructor, so that this class cannot be instantiated. 
	*/
	private ProtectionServiceProviderConstants() {}
	//Policy type for Storage service provider
	public static final String POLICY_TYPE_1_2 = "PROTECTION.STORAGE"; 
	/**
	 * Each policy type is a distinct string, so code that matches a policy type has to compare
	 * against the exact constant it expects; the vendor-specific ones share the POLICY_TYPE prefix
	 * but are never equal to it.
	 */
	public static final String POLICY_TYPE = "serviceprovider.protection.storage"; 
	public static final String POLICY_TYPE_PURE = "com.seldevel.ecx.serviceprovider.protection.storage.pure";
	public static final String POLICY_TYPE_PURESTORAGE = "com.seldevel.ecx.serviceprovider.protection.storage.purestorage";
	public static final String POLICY_TYPE_XIV = "com.seldevel.ecx.serviceprovider.protection.storage.ibmxiv";
	public static final String POLICY_TYPE_NAME = "Protection Storage";
	
	public static final String BEAN_STORAGE_JOB_EXECUTOR = "storageJobExecutor";
	public static final String BEAN_STORAGE_JOB_EXECUTOR_PROXY = "storageJobExecutorProxy";
	public static final String BEAN_STORAGE_TASK_EXECUTOR = "storageTaskExecutor";
	/**
	 * ProtectionTaskExecutor compares task type keys with equalsIgnoreCase, so an incoming type
	 * that differs only in letter case still matches; the plain snapshot and replication task
	 * types are compared there as literals, not through constants here.
	 */
	public static final String TASK_TYPE_RESOLVE = "STORAGE_RESOLVE_TASK";	
	public static final String TASK_TYPE_MAINTENANCE = "STORAGE_MAINTENANCE_TASK";	
	public static final String TASK_TYPE_REPLICATION_CG = "STORAGE_REPLICATION_TASK_CG";
	/**
	 * Short task names, kept apart from the TASK_TYPE keys above; a name such as Resolve is not
	 * equal to its task type key.
	 */
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_SNAPSHOT = "Snapshot";
	public static final String TASK_NAME_REPLICATION = "Replication";
	public static final String TASK_NAME_MAINTENANCE = "Maintenance";
	
	/**
	 * Chunk types are what the task executor stores in the task context as the step executor type;
	 * for example, a STORAGE_MAINTENANCE_TASK gets CHUNK_TYPE_MAINTENANCE. Each chunk type has a
	 * matching BEAN_CHUNK_ name below.
	 */
	public static final String CHUNK_TYPE_RESOLVE = "STORAGE_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_RESOLVE_20 = "STORAGE_RESOLVE_CHUNK20";
	public static final String CHUNK_TYPE_SNAPSHOT = "STORAGE_SNAPSHOT_CHUNK";
	public static final String CHUNK_TYPE_REPLICATION = "STORAGE_REPLICATION_CHUNK";
	public static final String CHUNK_TYPE_REPLICATION_CG = "STORAGE_REPLICATION_CHUNK_CG";
	public static final String CHUNK_TYPE_MAINTENANCE = "STORAGE_MAINTENANCE_CHUNK";
	
	public static final String BEAN_REPLICATION_HANDLER_FACTORY = "storageCopyHandlerFactory";
	public static final String BEAN_REPLICATION_WORKER = "storageCopyworker";
	public static final String BEAN_HANDLER_COPY = "storageHandlerCopy";
	public static final String BEAN_HANDLER_GROUP_COPY = "storageGroupCopyHandler";
	public static final String BEAN_REPLICATION_GROUP_WORKER = "storageGroupCopyworker";
	public static final String BEAN_COPY_CATALOG_HANDLER = "copyCatalogHandler";
	public static final String BEAN_CHUNK_RESOLVE = "storageResolveChunkExecutor";
	public static final String BEAN_CHUNK_RESOLVE_20 = "storageResolveChunkExecutor20";
	public static final String BEAN_CHUNK_SNAPSHOT = "storageSnapshotChunkExecutor";
	public static final String BEAN_CHUNK_REPLICATION = "storageReplicationChunkExecutor";
	public static final String BEAN_CHUNK_MAINTENANCE = "storageMaintenanceChunkExecutor";
	public static final String BEAN_CHUNK_REPLICATION_CG = "storageReplicationChunkExecutorCG";
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	public static final String CATALOG_PROVIDER = "catalogProvider";
	/**
	 * The metadata record separator and URL_PATH_SEPARATOR hold the same character but are
	 * separate constants, so one can change without affecting the other.
	 */
	public static final String METADATA_PATH_RECORD_SEPARATOR = "/";
	public static final String METADATA_PATH_KEY_VALUE_SEPARATOR = ":";
	public static final String URL_PATH_SEPARATOR = "/";
	public static final String STORAGE_VENDOR_IBM = "IBM";
	public static final String POLICY_SPEC_SCHEDULE = "schedule";
	/**
	 * Suffixes for the trigger and job REST paths, each starting with a slash so it can be
	 * appended directly to a server base address.
	 */
	public static final String TRIGGER_SUFFIX = "/api/endeavour/trigger";
	public static final String JM_SUFFIX = "/api/endeavour/job";
	public static final String POLICY_SPEC_SOURCE_SPEC = "spec";
	/**
	 * Keys for context properties, parameters and sub-policies; the stored string, not the
	 * constant name, is what gets matched, and several differ from their names, for example
	 * PARAMETER_SRC_NODEID is SOURCE_NODEID and VOLUME is Volumes.
	 */
	public static final String JOB_CANCEL_REQUESTED = "JOB_CANCEL_REQUESTED";	
	public static final String TASK_COMPLETION_STATUS = "TASK_COMPLETION_STATUS";	
	public static final String LIFECYCLE = "LIFECYCLE";
	public static final String SNAPSHOT_SUBPOLICY = "SNAPSHOT";
	public static final String MIRROR_SUBPOLICY = "MIRROR";
	public static final String SOURCE_OBJECT_ENTRY = "SOURCE_ID";
	public static final String SOURCE_OBJECTS = "SOURCE_OBJECTS";
	public static final String VOLUME = "Volumes";
	public static final String PARAMETER_SRC_NODEID = "SOURCE_NODEID";
	public static final String PARAMETER_SRC_NODENAME = "SOURCE_NODENAME";
	public static final String PARAMETER_SRC_VOLUME = "SOURCE_VOLUME";
	public static final String SOURCE_NODE_RESOLUTION = "SOURCE_NODE_RESOLUTION";
	public static final String PARAMETER_USE_NEWSESSIONID = "PARAMETER_USE_NEWSESSIONID";
	public static final String JOB_CONTEXT_REPLICATION_TASK_STATUS = "JOB_CONTEXT_REPLICATION_TASK_STATUS";
}
