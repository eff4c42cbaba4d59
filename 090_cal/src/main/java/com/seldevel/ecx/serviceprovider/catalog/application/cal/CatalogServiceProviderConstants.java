/*
 * Holds the string keys shared across the catalog service provider: task and chunk type
 * identifiers, task parameter names, and the Spring bean names that executors are registered and
 * looked up under.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

public class CatalogServiceProviderConstants {

	/**
	 * The private constructor keeps the class from being instantiated, so only its static
	 * constants are used.
	 */
	private CatalogServiceProviderConstants() {
	}

	public static final String POLICY_SERVICE_ID = "serviceprovider.catalog.application";
	
	public static final String CATALOG_APPLICATION_CAL_JOB_EXECUTOR_BEAN_NAME = "catalogApplicationJobExecutorCal";

	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_CATALOG = "Catalog";

	public static final String ONE_STEP_JOB = "basicOneStepJob";

	/**
	 * Has the same value as TASK_TYPE_RESOLVE, so matching a type against either constant gives
	 * the same answer.
	 */
	public static final String TASK_TYPE_RESOLVE_CAL = "APPLICATION_CATALOG_CAL_RESOLVE_TASK";	

	public static final String POLICY_DEF_OPTIONS = "option";
	
	public static final String POLICY_STATUS_STARTED = "Started";
	
	public static final String TASK_TYPE_RESOLVE = "APPLICATION_CATALOG_CAL_RESOLVE_TASK";
	public static final String CHUNK_TYPE_RESOLVE = "APPLICATION_CATALOG_CAL_RESOLVE_CHUNK";
	
	public static final String TASK_TYPE_CATALOG = "APPLICATION_CATALOG_CAL_CATALOG_TASK";
	public static final String CHUNK_TYPE_CATALOG = "APPLICATION_CATALOG_CAL_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "APPLICATION_CATALOG_CAL_MAINTENANCE_CHUNK";
	public static final String TASK_TYPE_MAINTENANCE = "APPLICATION_CATALOG_CAL_MAINTENANCE_TASK";
	
	/**
	 * These are keys for values stored in task parameters; CatalogAppServer reads the app server
	 * href and the registration info under them.
	 */
	public static final String TASK_PARAMETER_APP_SERVER = "TASK_PARAMETER_APP_SERVER";
	public static final String TASK_PARAMETER_JOB_INDEX = "TASK_PARAMETER_JOB_INDEX";
	public static final String TASK_PARAMETER_RESOURCE_REGISTRATION_INFO = "TASK_PARAMETER_RESOURCE_REGISTRATION_INFO";

	public static final String CATALOG_APPLICATION_CAL_RESOLVE_TASK_EXECUTOR_BEAN_NAME = "appCatalogCalResolveTaskExecutorBean";

	public static final String CATALOG_APPLICATION_CAL_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "appCatalogCalResolveChunkExecutorBean";
	
	public static final String CATALOG_APPLICATION_CAL_CATALOG_TASK_EXECUTOR_BEAN_NAME = "appCatalogCalCatalogTaskExecutorBean";
	
	public static final String CATALOG_APPLICATION_CAL_CATALOG_CHUNK_EXECUTOR_BEAN_NAME = "appCatalogCalCatalogChunkExecutorBean";
	
	public static final String CATALOG_APPLICATION_CAL_MAINTENANCE_TASK_EXECUTOR_BEAN_NAME = "appCatalogCalMaintenanceTaskExecutorBean";
	
	public static final String CATALOG_APPLICATION_CAL_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "appCatalogCalMaintenancechunkExecutorBean";
}
