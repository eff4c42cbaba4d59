/*
 * Holds the string keys shared by the EMC VNX job, task and chunk executors: policy type names,
 * task and chunk executor types, policy spec and context property keys, and bean names. The
 * private constructor prevents instances.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

/**
 * Catalog provider constants
 * 
 */
public class EMCVNXServiceProviderConstants {

	private EMCVNXServiceProviderConstants() {}
	
	/**
	 * emcvnx policy type
	 */
	public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.catalog.emcvnx";
	/**
	 * The second policy type that the instance factory also accepts.
	 */
	public static final String POLICY_TYPE_1_2 = "CATALOG.EMCVNX";
	
	/**
	 * Task types
	 *
	 */
	public static final String TASK_TYPE_RESOLVE = "EMCVNX_RESOLVE_TASK";
	/**
	 * The resolve chunk sets this type on each catalog task, and the task executor matches it to
	 * choose the catalog chunk.
	 */
	public static final String TASK_TYPE_CATALOG = "EMCVNX_CATALOG_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "EMCVNX_HLO_MAINTENANCE_TASK";
	
	
	/**
	 * Chunk types
	 */
	public static final String CHUNK_TYPE_RESOLVE = "EMCVNX_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_CATALOG = "EMCVNX_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE="EMCVNX_MAINTENANCE_CHUNK";
        
        /*
        *  Consants used in multiple places.
        */
        public static final String POLICY_STATUS_STARTED = "Started";
        public static final String POLICY_STATUS_STOPPED = "Stopped";
        public static final String POLICY_STATUS_CANCELLED = "Cancelled";
        
        public static final String ONE_STEP_JOB = "basicOneStepJob";
        
        public static final String TASK_NAME_RESOLVE = "Resolve";
        public static final String TASK_NAME_EXECUTE = "Catalog";
        /**
         * The key under which the resolve chunk stores each catalog task's source index.
         */
        public static final String PRAMETER_JOB_INDEX = "JobIndex";
        
        /**
         * Keys into the policy spec: a list of source maps, an options map, and the timeout inside
         * the options.
         */
        public static final String POLICY_DEF_SOURCES = "source";
        public static final String POLICY_DEF_OPTIONS = "option";
        public static final String POLICY_DEF_TIMEOUT = "timeout";
        
        public static final String TASK_PROPERTY_SERVER = "server";
        
        /**
         * Keys in each source map: href holds the server URI, and name holds the server name used
         * in job log messages.
         */
        public static final String SOURCE_SPEC_NODE_URI = "href";
        public static final String SOURCE_SPEC_NODE_NAME = "name";
        public static final String EMCVNX_TASK_INFO = "EMCVNX_TASK_INFO";
        
        /**
         * A task context property; a Boolean true makes the task executor report PARTIAL.
         */
        public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
        public static final String RETENTION="retention";
        /**
         * The session property key under which the job executor shares its catalog provider
         * context with the chunks.
         */
        public static final String EMCVNX_CATALOG_PROVIDER = "catalogProvider";
        
	static final String TASK_EXECUTOR_BEAN_NAME = "spEMCVNXTaskExecutor";
	static final String JOB_EXECUTER_BEAN_NAME = "spEMCVNXJobExecutor";
	static final String RESOLVE_CHUNK_BEAN_NAME = "spEMCVNXResolveChunk";
	static final String CATALOG_CHUNK_BEAN_NAME = "spEMCVNXCatalogChunk";
	static final String MAINTENANCE_CHUNK_BEAN_NAME = "spEMCVNXMaintenanceChunk";
}
