/*
 * String constants shared by the IBM SVC protection provider: policy type names, Spring bean
 * names, task and chunk type identifiers, task display names, path separators, REST path suffixes
 * and context or parameter keys. In this package, ProtectionTaskExecutor maps a task type to a
 * chunk type when it prepares a task. ProtectionTaskExecutorInstanceFactory fetches the task
 * executor bean by BEAN_IBMSVC_TASK_EXECUTOR. Several of these values are also written out as
 * literals in those classes, so a changed value must be changed there too.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

/**
 * ProtectionServiceProviderConstants
 */
public class ProtectionServiceProviderConstants {
	/**
	 * POLICY_TYPE is the same string as this package's name.
	 */
	public static final String	POLICY_TYPE 					= "com.seldevel.ecx.serviceprovider.protection.ibmsvc";
	public static final String	POLICY_TYPE_1_2 				= "PROTECTION.IBM";
	public static final String	BEAN_IBMSVC_JOB_EXECUTOR 		= "ibmSvcJobExecutor";
	public static final String	BEAN_IBMSVC_JOB_EXECUTOR_V20 	= "ibmSvcJobExecutorV20";
	public static final String	BEAN_IBMSVC_JOB_EXECUTOR_PROXY 	= "ibmSvcJobExecutorProxy";
	
	public static final String BEAN_IBMSVC_TASK_EXECUTOR		=  "ibmSvcTaskExecutor";
	
	/**
	 * Task types are compared with equalsIgnoreCase, so values that differ only in letter case
	 * would count as the same type.
	 */
	public static final String TASK_TYPE_RESOLVE 				= "IBM_SVC_RESOLVE_TASK";
	public static final String TASK_TYPE_RESOLVE_20 			= "IBM_SVC_RESOLVE_TASK20";
	public static final String TASK_TYPE_MAINTENANCE			= "IBM_SVC_MAINTENANCE_TASK";	
	/**
	 * The executor and the factory spell this value out as a literal instead of using the
	 * constant.
	 */
	public static final String TASK_TYPE_REPLICATION_CG			= "IBM_SVC_REPLICATION_TASK_CG";
	/**
	 * This is the only task type for which afterExecution checks the policy's consistency-group
	 * option.
	 */
	public static final String TASK_TYPE_SAFEGUARD 				= "IBM_SVC_SAFEGUARD_TASK";

	public static final String TASK_NAME_RESOLVE				= "Resolve";
	public static final String TASK_NAME_FLASHCOPY				= "FlashCopy";
	public static final String TASK_NAME_SAFEGUARD				= "Safeguarded Copy";
	public static final String TASK_NAME_REPLICATION			= "GlobalMirror";
	public static final String TASK_NAME_MAINTENANCE			= "Maintenance";	
	public static final String TASK_NAME_CATALOGCONDENSE		= "CatalogCondense";
	
	
	/**
	 * The executor stores one of these as the step executor type. The FLASHCOPY, SAFEGUARD,
	 * REPLICATION, REPLICATION_CG, MAINTENANCE and CATALOGCONDENSE values are repeated there as
	 * literals.
	 */
	public static final String CHUNK_TYPE_RESOLVE 				= "IBM_SVC_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_RESOLVE_20 			= "IBM_SVC_RESOLVE_CHUNK20";
	public static final String CHUNK_TYPE_FLASHCOPY 			= "IBM_SVC_FLASHCOPY_CHUNK";
	/**
	 * The value is spelled differently from the constant's name. The executor's literal uses the
	 * same spelling, so both must stay identical.
	 */
	public static final String CHUNK_TYPE_SAFEGUARD 			= "IBM_SVC_SAFEGURAD_CHUNK";
	public static final String CHUNK_TYPE_REPLICATION			= "IBM_SVC_REPLICATION_CHUNK";
	public static final String CHUNK_TYPE_REPLICATION_CG		= "IBM_SVC_REPLICATION_CHUNK_CG";
	public static final String CHUNK_TYPE_MAINTENANCE			= "IBM_SVC_MAINTENANCE_CHUNK";
	public static final String CHUNK_TYPE_CATALOGCONDENSE		= "IBM_SVC_CATALOGCONDENSE_CHUNK";
	
	public static final String BEAN_CHUNK_RESOLVE 				= "ibmSvcResolveChunkExecutor";
	public static final String BEAN_CHUNK_RESOLVE_20 			= "ibmSvcResolveChunkExecutor20";
	public static final String BEAN_CHUNK_FLASHCOPY 			= "ibmSvcFlashCopyChunkExecutor";
	public static final String BEAN_CHUNK_REPLICATION			= "ibmSvcReplicationChunkExecutor";
	public static final String BEAN_CHUNK_MAINTENANCE			= "ibmSvcMaintenanceChunkExecutor";
	public static final String BEAN_CHUNK_REPLICATION_CG		= "ibmSvcReplicationChunkExecutorCG";
	public static final String BEAN_CHUNK_CATALOGCONDENSE		= "ibmSvcCatalogCondenseExecutor";
	public static final String BEAN_CHUNK_SAFEGUARD 			= "ibmSvcSafeGuardChunkExecutor";
	public static final String ONE_STEP_JOB 					= "basicOneStepJob";
	
	public static final String CATALOG_PROVIDER					= "catalogProvider";
	
	// Separators used in metadata paths
	public static final String METADATA_PATH_RECORD_SEPARATOR = "/";
	public static final String METADATA_PATH_KEY_VALUE_SEPARATOR = ":";
	public static final String URL_PATH_SEPARATOR = "/";
	public static final String STORAGE_VENDOR_IBM = "IBM";
	
	// IBM SVC policy specification schedule field
	public static final String POLICY_SPEC_SCHEDULE = "schedule";
	/**
	 * Both suffixes already begin with a slash, so a base URL joined to them needs no
	 * URL_PATH_SEPARATOR between them.
	 */
	public static final String TRIGGER_SUFFIX = "/api/endeavour/trigger";
	public static final String JM_SUFFIX = "/api/endeavour/job";
	public static final String POLICY_SPEC_SOURCE_SPEC = "spec";
	// Job Execution Context Constants
	public static final String JOB_CANCEL_REQUESTED = "JOB_CANCEL_REQUESTED";
	public static final String TASK_COMPLETION_STATUS = "TASK_COMPLETION_STATUS";
	public static final String LIFECYCLE = "LIFECYCLE";
	/**
	 * Its prefix differs from the other task types, and acceptType in the factory does not list
	 * it.
	 */
	public static final String TASK_TYPE_ASSOCIATE_TRIGGERS = "IBMP_PROTECTION_ASSOCIATE_TRIGGER_TASK";
	public static final String SNAPSHOT_SUBPOLICY = "SNAPSHOT";
	public static final String MIRROR_SUBPOLICY = "MIRROR";
	public static final String SOURCE_OBJECT_ENTRY = "SOURCE_ID";
	public static final String SOURCE_OBJECTS = "SOURCE_OBJECTS";
	public static final String VOLUME = "Volumes";
	
    /** The name of the input parameter which gives the ID of the source node. */
    public static final String PARAMETER_SRC_NODEID = "SOURCE_NODEID";
    public static final String PARAMETER_SRC_NODENAME = "SOURCE_NODENAME";
    public static final String PARAMETER_SRC_VOLUME = "SOURCE_VOLUME";
    public static final String SOURCE_NODE_RESOLUTION = "SOURCE_NODE_RESOLUTION";
    
	public static final String PARAMETER_USE_NEWSESSIONID = "PARAMETER_USE_NEWSESSIONID";
	/**
	 * Private, so no instances can be created from outside the class.
	 */
	private ProtectionServiceProviderConstants(){
		
	}
}
