/*
 * Holds the string keys the EMC VNX protection provider shares: task types, the chunk type each
 * task is split into, Spring bean names, and the keys and separators used for properties, metadata
 * paths and policy specs. The task executor compares its task type against the four TASK_TYPE_*
 * values, ignoring case, and maps each one to the matching CHUNK_TYPE_* value. The instance
 * factory looks up the task executor through BEAN_EMCVNX_TASK_EXECUTOR. All members are static
 * constants, so no state or call order is involved.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx;

/**
 * Consts and definitions the XSB EMC VNX protection service provider uses
 */

public class ProtectionServiceProviderConstants {

    /**
     * The private constructor means no instance can be created; callers use the fields only
     * through the class name.
     */
    private ProtectionServiceProviderConstants() {}

    public final static String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.protection.emcvnx";
    public static final String POLICY_TYPE_1_2 = "PROTECTION.IBM";
    
    public static final String BEAN_EMCVNX_JOB_EXECUTOR = "emcVNXJobExecutor";
    public static final String BEAN_EMCVNX_JOB_EXECUTOR_V20 = "emcVNXJobExecutorV20";
    public static final String BEAN_EMCVNX_JOB_EXECUTOR_PROXY = "emcVNXJobExecutorProxy";
    public static final String BEAN_EMCVNX_TASK_EXECUTOR = "emcVNXTaskExecutor";

    /**
     * These four strings are the only task types the factory's acceptType admits, compared with
     * equalsIgnoreCase, so the exact case of an incoming type does not matter.
     */
    public final static String TASK_TYPE_RESOLVE = "EMC_VNXC_RESOLVE_TASK";
    public final static String TASK_TYPE_SNAPSHOT = "EMC_VNX_SNAPSHOT_TASK";
    public final static String TASK_TYPE_REPLICATION = "EMC_VNX_REPLICATION_TASK";
    public final static String TASK_TYPE_MAINTENANCE = "EMC_VNX_MAINTENANCE_TASK";

    public final static String TASK_NAME_RESOLVE = "Resolve";
    public final static String TASK_NAME_SNAPSHOT = "Snapshot";
    public final static String TASK_NAME_REPLICATION = "Replication";
    public final static String TASK_NAME_MAINTENANCE = "Maintenance";

    /**
     * beforeExecution sets one of these as the step executor type, pairing RESOLVE task with
     * RESOLVE chunk and so on by position in this block.
     */
    public final static String CHUNK_TYPE_RESOLVE = "EMC_VNX_RESOLVE_CHUNK";
    public final static String CHUNK_TYPE_SNAPSHOT = "EMC_VNX_SNAPSHOT_CHUNK";
    public final static String CHUNK_TYPE_REPLICATION = "EMC_VNX_REPLICATION_CHUNK";
    public final static String CHUNK_TYPE_MAINTENANCE = "EMC_VNX_MAINTENANCE_CHUNK";

    public final static String BEAN_CHUNK_RESOLVE = "emcVNXResolveChunkExecutor";
    public final static String BEAN_CHUNK_SNAPSHOT = "emcVNXSnapshotChunkExecutor";
    public final static String BEAN_CHUNK_REPLICATION = "emcVNXReplicationChunkExecutor";
    public final static String BEAN_CHUNK_MAINTENANCE = "emcVNXMaintenanceChunkExecutor";
    
    public final static String ONE_STEP_JOB = "basicOneStepJob";

    // name of the catalog provider
    public static final String CATALOG_PROVIDER = "catalogProvider";
    
    // separator to delimit individual records in the metadata path
    public static final String METADATA_PATH_RECORD_SEPARATOR = "/";

    // separator between key and value in metadata path
    public static final String METADATA_PATH_KEY_VALUE_SEPARATOR = ":";
    
    
    public static final String URL_PATH_SEPARATOR = "/";
    
    // vendor ID IBM
    public static final String STORAGE_VENDOR_IBM = "IBM";
    
    
 // scheduling related elements
    public static final String POLICY_SPEC_SCHEDULE = "schedule";
    public static final String TRIGGER_SUFFIX = "/api/endeavour/trigger";
    public static final String JM_SUFFIX = "/api/endeavour/job";
    public static final String POLICY_SPEC_SOURCE_SPEC = "spec";
    
    
    public static final String JOB_CANCEL_REQUESTED = "JOB_CANCEL_REQUESTED";
    public static final String TASK_COMPLETION_STATUS = "TASK_COMPLETION_STATUS";

    // task life cycle information
    public static final String LIFECYCLE = "LIFECYCLE";
    
    /**
     * This task type is not among the four accepted by
     * ProtectionTaskExecutorInstanceFactory.acceptType, so this factory declines it.
     */
    public static final String TASK_TYPE_ASSOCIATE_TRIGGERS="IBMP_PROTECTION_ASSOCIATE_TRIGGER_TASK";
    
 // protection options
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

}
