/*
 * Shared string keys that tie this provider's task types, chunk executor types, bean names, policy
 * spec fields and task context properties together. IBMTaskExecutor maps each task type to its
 * chunk type. The chunk executors and the executor factory look up beans and context values by
 * these names, so renaming one side only breaks the lookup.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

public class IBMServiceProviderConstants {

	// Policy Type, used to query policies of this type.
	public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.catalog.ibmsvc";
	/**
	 * Types of tasks that IBMTaskExecutorInstanceFactory accepts, matched ignoring case.
	 */
	public static final String POLICY_TYPE_1_2 = "CATALOG.IBM";

	// Task Types.
	public static final String TASK_TYPE_RESOLVE = "IBM_RESOLVE_TASK";
	public static final String TASK_TYPE_CATALOG = "IBM_CATALOG_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "IBM_HLO_MAINTENANCE_TASK";

	// Chunk Types.
	public static final String CHUNK_TYPE_RESOLVE = "IBM_RESOLVE_CHUNK";
	/**
	 * Step executor types that IBMTaskExecutor sets on the task context for the matching task
	 * type.
	 */
	public static final String CHUNK_TYPE_CATALOG = "IBM_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "IBM_MAINTENANCE_CHUNK";

	// Policy statuses.
	public static final String POLICY_STATUS_STARTED = "Started";
	public static final String POLICY_STATUS_STOPPED = "Stopped";
	public static final String POLICY_STATUS_CANCELLED = "Cancelled"; 

	/**
	 * Task name given to every catalog child task built by the resolve chunk.
	 */
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_EXECUTE = "Catalog";
	
	/**
	 * Parameter key holding the zero-based index into the policy's source list.
	 */
	public static final String PRAMETER_JOB_INDEX = "JobIndex";
	// Policy Definition Keys.
	public static final String POLICY_DEF_SOURCES = "source";
	/**
	 * Keys into the policy snapshot spec map; the sources value is read as a list of maps.
	 */
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String POLICY_DEF_TIMEOUT = "timeout";
	public static final String TASK_PROPERTY_SERVER = "server";
	
	/**
	 * Keys read from each source map: the node URI and the node name.
	 */
	public static final String SOURCE_SPEC_NODE_URI = "href";
	public static final String SOURCE_SPEC_NODE_NAME = "name";
	// Task context property keys.
	public static final String IBM_TASK_INFO = "IBM_TASK_INFO";
	/**
	 * Context property read as a Boolean; only a value of true marks the task PARTIAL.
	 */
	public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
	public static final String RETENTION = "retention";

	public static final String IBM_CATALOG_PROVIDER = "catalogProvider"; 

	static final String TASK_EXECUTOR_BEAN_NAME = "spIBMTaskExecutor";
	static final String JOB_EXECUTER_BEAN_NAME = "spIBMJobExecutor";
	static final String RESOLVE_CHUNK_BEAN_NAME = "spIBMResolveChunk";
	static final String CATALOG_CHUNK_BEAN_NAME = "spIBMCatalogChunk";
	static final String MAINTENANCE_CHUNK_BEAN_NAME = "spIBMMaintenanceChunk"; 

	/**
	 * Private so the class is never instantiated.
	 */
	private IBMServiceProviderConstants() {		
	}
}
