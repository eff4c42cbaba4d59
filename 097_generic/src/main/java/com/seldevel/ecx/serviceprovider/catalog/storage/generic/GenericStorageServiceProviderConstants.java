/*
 * Holds the string names shared across the Generic Storage provider: policy types the factory
 * accepts, task and chunk executor types, task names, policy spec keys, and session property keys.
 * The package-private bean names must stay equal to the names in the @Component annotations,
 * because the factory and the job framework look beans up by these strings. The private
 * constructor keeps the class from being instantiated.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

public class GenericStorageServiceProviderConstants {

    /**
     * Both this and POLICY_TYPE_1_2 are compared case-insensitively by the instance factory's
     * acceptType.
     */
    public static final String POLICY_TYPE = "com.seldevel.ecx.serviceprovider.catalog.storage.generic";
	public static final String POLICY_TYPE_1_2 = "CATALOG.GENERICSTORAGE";
    public static final String TASK_TYPE_RESOLVE = "GENERICSTORAGE_RESOLVE_TASK";
    public static final String TASK_TYPE_CATALOG = "GENERICSTORAGE_CATALOG_TASK";
    public static final String TASK_TYPE_MAINTENANCE = "GENERICSTORAGE_HLO_MAINTENANCE_TASK";

    public static final String CHUNK_TYPE_RESOLVE = "GENERICSTORAGE_RESOLVE_CHUNK";
    public static final String CHUNK_TYPE_CATALOG = "GENERICSTORAGE_CATALOG_CHUNK";
    public static final String CHUNK_TYPE_MAINTENANCE = "GENERICSTORAGE_MAINTENANCE_CHUNK";

    public static final String POLICY_STATUS_STARTED = "Started";
    public static final String POLICY_STATUS_STOPPED = "Stopped";
    public static final String POLICY_STATUS_CANCELLED = "Cancelled";

    public static final String ONE_STEP_JOB = "basicOneStepJob";
    public static final String TASK_NAME_RESOLVE = "Resolve";
    public static final String TASK_NAME_EXECUTE = "Catalog";
    /**
     * Key under which each catalog task gets its zero-based sub-job index from the resolve chunk.
     */
    public static final String PRAMETER_JOB_INDEX = "JobIndex";

    /**
     * Spec keys; the job executor reads and writes the "source" and "option" entries as literal
     * strings.
     */
    public static final String POLICY_DEF_SOURCES = "source";
    public static final String POLICY_DEF_OPTIONS = "option";
    public static final String POLICY_DEF_TIMEOUT = "timeout";
    public static final String TASK_PROPERTY_SERVER = "server";

    public static final String SOURCE_SPEC_NODE_URI = "href";
    public static final String SOURCE_SPEC_NODE_NAME = "name";

    public static final String GENERICSTORAGE_TASK_INFO = "GENERICSTORAGE_TASK_INFO";
    public static final String TASK_STATUS_PARTIAL = "TASK_STATUS_PARTIAL";

    public static final String RETENTION = "retention";

    // Job Property
    public static final String STORAGE_CATALOG_PROVIDER = "catalogProvider";

    final static String TASK_EXECUTOR_BEAN_NAME = "spGenericStorageTaskExecutor";
    final static String JOB_EXECUTER_BEAN_NAME = "spGenericStorageJobExecutor";
    final static String RESOLVE_CHUNK_BEAN_NAME = "spGenericStorageXResolveChunk";
    final static String CATALOG_CHUNK_BEAN_NAME = "spGenericStorageCatalogChunk";
    final static String MAINTENANCE_CHUNK_BEAN_NAME = "spGenericStorageMaintenanceChunk";

    private GenericStorageServiceProviderConstants() {

    }

}
