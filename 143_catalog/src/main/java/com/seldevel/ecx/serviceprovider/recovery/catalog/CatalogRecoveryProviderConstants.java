/*
 * Holds the string constants of the catalog recovery provider: its policy type, the Spring bean
 * names of its job, task and chunk executors, and the task and chunk type names that the chunk
 * executor factory uses as lookup keys.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

/**
 * Defines constants for catalog recovery provider
 *
 */
public class CatalogRecoveryProviderConstants {

	public static final String POLICY_TYPE = "serviceprovider.recovery.catalog";
	public static final String PROTECT_CATALOG_JOB_EXECUTOR_BEAN_NAME="catalogRecoveryJobExecutor";
	public static final String PROTECT_CATALOG_RESOLVE_TASK_EXECUTOR_BEAN_NAME="catalogRecoveryResolveTaskExecutor";
	/**
	 * The chunk executor factory maps CHUNK_TYPE_RESOLVE to this name and passes it to getBean, so
	 * it must match a bean defined in the application context.
	 */
	public static final String PROTECT_CATALOG_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME="catalogRecoveryResolveChunkExecutor";
	public static final String PROTECT_CATALOG_PROTECTION_TASK_EXECUTOR_BEAN_NAME="catalogRecoveryTaskExecutor";
	public static final String PROTECT_CATALOG_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME="catalogRecoveryChunkExecutor";	
	public static final String TASK_NAME_RESOLVE="Resolve";
	public static final String ONE_STEP_JOB="basicOneStepJob";
	public static final String TASK_TYPE_RESOLVE="CATALOG_RECOVERY_RESOLVE_TASK";
	public static final String CHUNK_TYPE_RESOLVE="CATALOG_RECOVERY_RESOLVE_CHUNK";
	public static final String TASK_TYPE_PROTECTION="CATALOG_RECOVERY_TASK";
	/**
	 * The chunk executor factory matches chunk types as exact map keys, so a requested type must
	 * equal this string character for character.
	 */
	public static final String CHUNK_TYPE_PROTECTION="CATALOG_RECOVERY__CHUNK";
	public static final String POLICY_STATUS_STARTED="Started";
	public static final String RECOVERY_CATALOG_PROVIDER = "RECOVERY_CATALOG_PROVIDER";
	public static final String TASK_NAME_PROTECTION="Recovery";
	
	/**
	 * A private constructor stops instantiation, since the class only carries constants.
	 */
	private CatalogRecoveryProviderConstants() {}
}
