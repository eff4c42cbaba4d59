package com.seldevel.ecx.serviceprovider.catalog.storage;

/**
 * Class used to hold all the Static constants used by Storage Catlog
 * Serviceprovider component.
 * 
 */
public class StorageServiceProviderConstants {
	/**
	 * Holds constants only; the private constructor blocks instantiation.
	 */
	private StorageServiceProviderConstants() {
	}

	/** Storage Catalog Service Provider Type **/
	public static final String POLICY_TYPE = "serviceprovider.catalog.storage";

	// Policy Type in ECX 1.2 and below versions
	public static final String POLICY_TYPE_1_2 = "CATALOG.STORAGE";

	/** Task Type for Resolve task, Handled by {@link StorageTaskExecutor} **/
	public static final String TASK_TYPE_RESOLVE = "STORAGE_CATALOG_RESOLVE_TASK";

	/** Task Type for Catalog task, Handled by {@link StorageTaskExecutor} **/
	public static final String TASK_TYPE_CATALOG = "STORAGE_CATALOG_TASK";

	/** Task Type for HLO maintenance task, Handled by {@link StorageTaskExecutor} **/
	public static final String TASK_TYPE_MAINTENANCE = "STORAGE_HLO_MAINTENANCE_TASK";

	/**
	 * Chunk Type for Resolve task, Handled by
	 * {@link StorageResolveChunkExecutor}
	 **/
	public static final String CHUNK_TYPE_RESOLVE = "STORAGE_CATALOG_RESOLVE_CHUNK";

	/**
	 * Chunk Type for Catalog task, Handled by
	 * {@link StorageCatalogChunkExecutor}
	 **/
	public static final String CHUNK_TYPE_CATALOG = "STORAGE_CATALOG_CHUNK";

	/**
	 * Chunk Type for HLO Maintenance task, Handled by
	 * {@link StorageMaintenanceChunkExecutor}
	 **/
	public static final String CHUNK_TYPE_MAINTENANCE = "STORAGE_CATALOG_MAINTENANCE_CHUNK";

	/** status code after policy was started **/
	public static final String POLICY_STATUS_STARTED = "Started";

	/** status code after policy was stopped **/
	public static final String POLICY_STATUS_STOPPED = "Stopped";

	/** status code after policy was cancelled **/
	public static final String POLICY_STATUS_CANCELLED = "Cancelled";

	/** All tasks in Storage Catalog Service Provider type have to be one step */
	public static final String ONE_STEP_JOB = "basicOneStepJob";

	/** All resolve task name has to be Resolve */
	public static final String TASK_NAME_RESOLVE = "Resolve";

	/** All catalog task name has to be Catalog */
	public static final String TASK_NAME_EXECUTE = "Catalog";

	/**
	 * All catalog task is a 1 step job with parameter as Job Index
	 */
	public static final String PRAMETER_JOB_INDEX = "JobIndex";

	/** Policy definition parameters **/

	public static final String POLICY_DEF_SOURCES = "source";
	/**
	 * Key of the options map inside the policy spec. A spec without this key leaves the task
	 * options null rather than empty.
	 */
	public static final String POLICY_DEF_OPTIONS = "option";
	/**
	 * Key inside the options map. A non-blank value is trimmed and parsed with Integer.parseInt,
	 * so a non-numeric value throws NumberFormatException.
	 */
	public static final String POLICY_DEF_TIMEOUT = "timeout";

	/** Task parameter used to store server hostname **/

	public static final String TASK_PROPERTY_SERVER = "server";
	
	/** Source node specification as 1.2 definition */
	
	public static final String SOURCE_SPEC_NODE_URI = "href";
	/**
	 * Keys of the source node map. The node id is the last path segment of the "href" value,
	 * without any query string.
	 */
	public static final String SOURCE_SPEC_NODE_NAME = "name";

	/** Parameter name used to hold STORAGE_TASK_INFO object **/
	public static final String STORAGE_TASK_INFO = "STORAGE_TASK_INFO";
	
	public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";

	/** Definition for storage inventory retention, send to inventory SP **/
	
	public static final String RETENTION="retention";
	
	/** Job session property holding the storage catalog provider context **/
	
	public static final String STORAGE_CATALOG_PROVIDER="catalogProvider";

	// ------------------------------------------------------
	// / Bean Names used for getting Bean from applicationContext /
	// ------------------------------------------------------
	
	static final String TASK_EXECUTOR_BEAN_NAME = "spStorageTaskExecutor";
	static final String JOB_EXECUTER_BEAN_NAME = "spStorageJobExecutor";
	static final String RESOLVE_CHUNK_BEAN_NAME = "spStorageResolveChunk";
	static final String CATALOG_CHUNK_BEAN_NAME = "spStorageCatalogChunk";
	static final String MAINTENANCE_CHUNK_BEAN_NAME = "spStorageMaintenanceChunk";
}
