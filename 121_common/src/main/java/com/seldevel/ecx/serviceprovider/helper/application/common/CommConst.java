/*
 * Shared string constants for application catalog jobs: a policy type, bean names for the job,
 * task and chunk executors, the task and chunk type identifiers, and keys for task status, job
 * context and policy spec entries.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common;

public class CommConst {
	public static final String POLICY_TYPE="com.seldevel.ecx.serviceprovider.catalog.application";
	public static final String CATALOG_APPLICATION_JOB_EXECUTOR_BEAN_NAME = "catalogApplicationJobExecutor";

	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String ONE_STEP_JOB = "basicOneStepJob";

	/**
	 * Resolve and Catalog each get a task type and a chunk type, and each of those four has its
	 * own executor bean name below.
	 */
	public static final String TASK_TYPE_RESOLVE = "APPLICATION_CATALOG_RESOLVE_TASK";
	public static final String CHUNK_TYPE_RESOLVE = "APPLICATION_CATALOG_RESOLVE_CHUNK";
	public static final String TASK_TYPE_CATALOG = "APPLICATION_CATALOG_CATALOG_TASK";
	public static final String CHUNK_TYPE_CATALOG = "APPLICATION_CATALOG_CATALOG_CHUNK";
	public static final String CATALOG_APPLICATION_RESOLVE_TASK_EXECUTOR_BEAN_NAME="appCatalogResolveTaskExecutorBean";
	public static final String CATALOG_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME="appCatalogResolveChunkExecutorBean";
	
	public static final String CATALOG_APPLICATION_CATALOG_TASK_EXECUTOR_BEAN_NAME="appCatalogCatalogTaskExecutorBean";
	public static final String CATALOG_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME="appCatalogCatalogChunkExecutorBean";

	/**
	 * Host and port are fixed here, so this endpoint is not configurable at runtime.
	 */
	public static final String API_VSPHRE_URL = "http://localhost:8082/api/vsphere";
	
	public static final String APP_CATALOG_PROVIDER="appCatalogProvider";
	
	public static final String VM_GUEST_64_BIT="64-BIT";
	
	public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";

	/**
	 * Context key; getIpsToVmsMap returns void, so any map it builds must leave through the
	 * TaskContext it receives.
	 */
	public static final String JOB_CONTEXT_IPS_TO_VM_MAP = "JOB_CONTEXT_IPS_TO_VM_MAP";

	public static final String POLICY_SPEC_APP_TYPE = "applicationtype";

}
