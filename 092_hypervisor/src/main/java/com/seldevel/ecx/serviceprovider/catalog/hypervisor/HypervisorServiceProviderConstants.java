/*
 * String keys shared by the hypervisor catalog classes: job type ids, task and chunk types, task
 * names, policy spec keys, context property keys and Spring bean names. The private constructor
 * allows no instances.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

public class HypervisorServiceProviderConstants {

	private HypervisorServiceProviderConstants() {

	}

	
	/**
	 * Both ids are accepted, ignoring case, by HypervisorJobExecutorInstanceFactory.acceptType.
	 */
	public static final String POLICY_TYPE = "serviceprovider.catalog.hypervisor";
	public static final String POLICY_TYPE_1_2 = "CATALOG.HYPERVISOR";

	/**
	 * Passed with the chunk types below to the inventory base class in
	 * HypervisorTaskExecutor.beforeExecution; that method branches on the resolve and catalog
	 * values.
	 */
	public static final String TASK_TYPE_RESOLVE = "HYPERVISOR_RESOLVE_TASK";
	public static final String TASK_TYPE_CATALOG = "HYPERVISOR_CATALOG_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "HYPERVISOR_HLO_MAINTENANCE_TASK";

	public static final String CHUNK_TYPE_RESOLVE = "HYPERVISOR_RESOLVE_CHUNK";
	public static final String CHUNK_TYPE_CATALOG = "HYPERVISOR_CATALOG_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "HYPERVISOR_MAINTENANCE_CHUNK";

	public static final String POLICY_STATUS_STARTED = "Started";
	public static final String POLICY_STATUS_STOPPED = "Stopped";
	public static final String POLICY_STATUS_CANCELLED = "Cancelled";
	
	/**
	 * ONE_STEP_JOB is used as the task name, while TASK_NAME_RESOLVE and TASK_NAME_EXECUTE are set
	 * as task types.
	 */
	public static final String ONE_STEP_JOB = "basicOneStepJob";
	public static final String TASK_NAME_RESOLVE = "Resolve";
	public static final String TASK_NAME_EXECUTE = "Catalog";
	public static final String PRAMETER_JOB_INDEX = "JobIndex";

	/**
	 * "source" is a list in the policy spec, "option" is a map in the spec, and "timeout" is read
	 * from that option map.
	 */
	public static final String POLICY_DEF_SOURCES = "source";
	public static final String POLICY_DEF_OPTIONS = "option";
	public static final String POLICY_DEF_TIMEOUT = "timeout";
	public static final String TASK_PROPERTY_SERVER = "server";
	public static final String SOURCE_SPEC_NODE_URI = "href";
	public static final String SOURCE_SPEC_NODE_NAME = "name";
	/**
	 * HYPERVISOR_TASK_INFO is written by the task executor and read by the resolve chunk;
	 * "catalogProvider" holds the job executor's provider context in the session.
	 */
	public static final String HYPERVISOR_TASK_INFO = "HYPERVISOR_TASK_INFO";
	public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";
	public static final String TASK_STATUS_FAILED = "TASK_STATUS_FAILED";
	public static final String RETENTION = "retention";	
	public static final String HYPERVISOR_CATALOG_PROVIDER = "catalogProvider";
	public static final String HYPERVISOR_RESOURCE_ASSOCIATION = "hypervisorAssociation";
	
	static final String TASK_EXECUTOR_BEAN_NAME = "spHypervisorTaskExecutor";
	static final String JOB_EXECUTER_BEAN_NAME = "spHypervisorJobExecutor";
	static final String RESOLVE_CHUNK_BEAN_NAME = "spHypervisorXResolveChunk";
	static final String CATALOG_CHUNK_BEAN_NAME = "spHypervisorCatalogChunk";
	static final String MAINTENANCE_CHUNK_BEAN_NAME = "spHypervisorMaintenanceChunk";
	static final String VDISKS = "vDisks";
}
