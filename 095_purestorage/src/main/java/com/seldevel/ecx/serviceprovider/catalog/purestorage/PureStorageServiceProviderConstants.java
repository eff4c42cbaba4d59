/*
 * Holds the string keys shared by the Pure Storage executors: the policy types matched by the
 * instance factory, the task and chunk executor types, the policy spec and source keys, and the
 * task and session property names. Each value must stay equal to the literal it pairs with
 * elsewhere, such as the source and option spec keys that the task executor reads directly and the
 * bean names given in @Component annotations.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

public class PureStorageServiceProviderConstants {

	private PureStorageServiceProviderConstants() {
		// avoid instantiating instance of this class
	}

	//policy type used by the plugin
	public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.catalog.purestorage";
	public static final String POLICY_TYPE_1_2 = "CATALOG.PURESTORAGE";

	/**
	 * Task executor types; PureStorageTaskExecutor compares its own type to these, ignoring case,
	 * to choose the matching chunk type below.
	 */
	public static final String TASK_TYPE_RESOLVE =  "PURESTORAGE_RESOLVE_TASK";
	public static final String TASK_TYPE_CATALOG =  "PURESTORAGE_CATALOG_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "PURESTORAGE_HLO_MAINTENANCE_TASK";

	public static final String CHUNK_TYPE_RESOLVE =  "PURESTORAGE_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_CATALOG =  "PURESTORAGE_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE =  "PURESTORAGE_MAINTENANCE_CHUNK";

	/* job status */
	public static final String POLICY_STATUS_STARTED = "Started";
	public static final String POLICY_STATUS_STOPPED = "Stopped";
	public static final String POLICY_STATUS_CANCELLED = "Cancelled";


	/* job and task constants */
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	/**
	 * Set as the task type of JobTaskParameters, whereas the TASK_TYPE_ constants go into the task
	 * executor type.
	 */
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_EXECUTE = "Catalog";

	/**
	 * Parameter key carrying a catalog task's zero-based index into the policy's source list.
	 */
	public static final String PRAMETER_JOB_INDEX = "JobIndex";	
	
	/* policy definition constants */
	public static final String POLICY_DEF_SOURCES = "source";
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String POLICY_DEF_TIMEOUT = "timeout";

	/* task properties */
	public static final String TASK_PROPERTY_SERVER = "server";

	/* source specification keys */
	public static final String SOURCE_SPEC_NODE_URI = "href";
	public static final String SOURCE_SPEC_NODE_NAME = "name";

	/* task context property keys */
	public static final String PURESTORAGE_TASK_INFO = "PURESTORAGE_TASK_INFO";

	/* bean names */
	static final String TASK_EXECUTOR_BEAN_NAME = "spPureStorageTaskExecutor";	
	static final String JOB_EXECUTER_BEAN_NAME = "spPureStorageJobExecutor";
	static final String RESOLVE_CHUNK_BEAN_NAME = "spPureStorageXResolveChunk";
	static final String CATALOG_CHUNK_BEAN_NAME = "spPureStorageCatalogChunk";
	static final String MAINTENANCE_CHUNK_BEAN_NAME = "spPureStorageMaintenanceChunk";

    /* Pure Storage Catalog Provider */
    public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
	public static final String RETENTION = "retention";
	/**
	 * Session context key under which the job executor stores its catalog provider context.
	 */
	public static final String PURESTORAGE_CATALOG_PROVIDER = "catalogProvider";

}
