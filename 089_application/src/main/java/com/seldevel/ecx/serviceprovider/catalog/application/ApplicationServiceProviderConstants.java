/*
 * Holds the string keys shared by the application catalog factories and the job executor. These
 * are the policy type, the task and chunk type names the factories match ignoring case, the Spring
 * bean names they look up, and session and policy-spec property keys.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

public class ApplicationServiceProviderConstants {

    /**
     * Compared in ApplicationJobExecutorInstanceFactory.acceptType against the incoming job type.
     */
    public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.catalog.application";
    public static final String CATALOG_APPLICATION_JOB_EXECUTOR_BEAN_NAME = "catalogApplicationJobExecutor";
    
    // Task Types For JOB 
    public static final String TASK_NAME_RESOLVE = "Resolve";
    public static final String ONE_STEP_JOB = "basicOneStepJob";
    
    // Task Types For CHUNK
    public static final String TASK_TYPE_RESOLVE = "APPLICATION_CATALOG_RESOLVE_TASK";
    /**
     * The task factory matches each TASK_TYPE value and the chunk factory each CHUNK_TYPE value.
     * TASK_TYPE_RESOLVE is also the executor type of the job's initial task.
     */
    public static final String CHUNK_TYPE_RESOLVE = "APPLICATION_CATALOG_RESOLVE_CHUNK";
    
    public static final String TASK_TYPE_CATALOG = "APPLICATION_CATALOG_CATALOG_TASK";
    public static final String CHUNK_TYPE_CATALOG = "APPLICATION_CATALOG_CATALOG_CHUNK";
    
    public static final String CHUNK_TYPE_MAINTENANCE = "APPLICATION_CATALOG_MAINTENANCE_CHUNK";
    public static final String TASK_TYPE_MAINTENANCE = "APPLICATION_CATALOG_MAINTENANCE_TASK";
    
    public static final String POLICY_STATUS_STARTED = "Started";
    public static final String POLICY_DEF_OPTIONS = "option";
	
    /**
     * Bean names are looked up exactly, so each must match the name its bean is registered under.
     */
    public static final String CATALOG_APPLICATION_RESOLVE_TASK_EXECUTOR_BEAN_NAME = "appCatalogResolveTaskExecutorBean";
    public static final String CATALOG_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "appCatalogResolveChunkExecutorBean";
    public static final String CATALOG_APPLICATION_CATALOG_TASK_EXECUTOR_BEAN_NAME = "appCatalogCatalogTaskExecutorBean";
    public static final String CATALOG_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME = "appCatalogCatalogChunkExecutorBean";
    public static final String CATALOG_APPLICATION_MAINTENANCE_TASK_EXECUTOR_BEAN_NAME = "appCatalogMaintenanceTaskExecutorBean";
    public static final String CATALOG_APPLICATION_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "appCatalogMaintenancechunkExecutorBean";

    public static final String API_VSPHRE_URL = "http://localhost:8082/api/vsphere";
    /**
     * Session property key under which ApplicationJobExecutor stores its catalog provider context.
     */
    public static final String APP_CATALOG_PROVIDER = "appCatalogProvider";
    public static final String VM_GUEST_64_BIT = "64-BIT";
    public static final String POLICY_SPEC_APP_TYPE = "applicationtype";
    
    public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
    
    public static final String JOB_CONTEXT_IPS_TO_VM_MAP = "JOB_CONTEXT_IPS_TO_VM_MAP";
    
    /**
     * Private, so the class is used only through its static fields.
     */
    private ApplicationServiceProviderConstants() {
    	// Empty Constructor
    }
	
}
