/*
 * String constants shared by the catalog protection service provider: the policy type and its
 * display name, Spring bean names for task and chunk executors, task and chunk type keys, task
 * display names, and policy spec keys and resource types. The task type keys and task executor
 * bean names are paired in ProtectionTaskExecutorInstanceFactory. There the type string picks the
 * bean name that is looked up in the Spring context. Values are compared as exact, case-sensitive
 * strings, so changing one means changing every producer and consumer of it.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

public class ProtectionServiceProviderConstants {

	public final static String POLICY_TYPE = "serviceprovider.protection.catalog";
	public static final String POLICY_TYPE_NAME = "Protection Catalog";

	/**
	 * Bean name of the job-level executor, separate from the per-task and per-chunk executors
	 * below.
	 */
	public static final String PROTECT_CATALOG_JOB_EXECUTOR_BEAN_NAME = "catalogProtectionJobExecutor";

	/**
	 * Task executor bean names must match beans defined in the Spring context, because the factory
	 * fetches them by these exact strings.
	 */
	public static final String PROTECT_CATALOG_RESOLVE_TASK_EXECUTOR_BEAN_NAME = "catalogResolveTaskExecutor";
	public static final String PROTECT_CATALOG_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "catalogResolveChunkExecutor";

	public static final String PROTECT_CATALOG_PROTECTION_TASK_EXECUTOR_BEAN_NAME = "catalogProtectionTaskExecutor";
	public static final String PROTECT_CATALOG_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME = "catalogProtectionChunkExecutor";
	
	public static final String PROTECT_CATALOG_REPLICATION_TASK_EXECUTOR_BEAN_NAME = "catalogProtectionReplicationTaskExecutor";
	public static final String PROTECT_CATALOG_REPLICATION_CHUNK_EXECUTOR_BEAN_NAME = "catalogProtectionReplicationChunkExecutor";

	public static final String PROTECT_CATALOG_MAINTENANCE_TASK_EXECUTOR_BEAN_NAME = "catalogProtectionMaintenanceTaskExecutor";
	public static final String PROTECT_CATALOG_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "catalogProtectionMaintenanceChunkExecutor";

	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String ONE_STEP_JOB = "basicOneStepJob";

	/**
	 * Task type keys are looked up exactly in the factory's map; TASK_TYPE_OFFLOAD has no entry
	 * there, so the factory returns null for it.
	 */
	public static final String TASK_TYPE_RESOLVE = "CATALOG_PROTECTION_RESOLVE_TASK";
	public static final String CHUNK_TYPE_RESOLVE = "CATALOG_PROTECTION_RESOLVE_CHUNK";

	public static final String TASK_TYPE_PROTECTION = "CATALOG_PROTECTION_TASK";
	public static final String CHUNK_TYPE_PROTECTION = "CATALOG_PROTECTION__CHUNK";

	public static final String CHUNK_TYPE_REPLICATION = "CATALOG_PROTECTION_REPLICATION_CHUNK";

	public static final String POLICY_STATUS_STARTED = "Started";

	public static final String RECOVERY_CATALOG_PROVIDER = "RECOVERY_CATALOG_PROVIDER";

	
	public static final String TASK_TYPE_REPLICATION = "CATALOG_REPLICATION_TASK";
	
	public static final String TASK_TYPE_MAINTENANCE = "CATALOG_PROTECTION_MAINTENANCE_TASK";
	
	public static final String CHUNK_TYPE_MAINTENANCE = "CATALOG_PROTECTION_MAINTENANCE_CHUNK";
	
	public static final String TASK_TYPE_OFFLOAD = "CATALOG_OFFLOAD_TASK";
	
	/**
	 * Keys used in a policy spec; the resource type values further down go with them.
	 */
	public static final String POLICY_SPEC_DATABASE_GROUP_VIEW = "databasegroupview";
	
	public static final String POLICY_SPEC_APP_VIEW = "view";
	
	public static final String TASK_NAME_PROTECTION = "Protection";
	public static final String TASK_NAME_REPLICATION = "Replication";
	public static final String TASK_NAME_OFFLOAD = "Offload";
	
	
	/**
	 * Resource type values for a policy spec: instance, database group or single database.
	 */
	public static final String POLICY_SPEC_RESOURCE_TYPE_INSTANCE = "applicationinstance";
	public static final String POLICY_SPEC_RESOURCE_TYPE_DATABASE_GROUP = "databasegroup";
	public static final String POLICY_SPEC_RESOURCE_TYPE_DATABASE = "database";

	
	/**
	 * Private constructor prevents instantiation; the factory uses these members through a static
	 * import.
	 */
	private ProtectionServiceProviderConstants() {
		
	}
}
