/*
 * Groups string constants for the job observer: the job type strings, the updater names, and the
 * property keys and type strings for per-resource backup summaries. Only the first five are final;
 * the rest are plain static fields that any class can reassign at run time.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.utils;

public class JobObserverConstants {
	/**
	 * The job type strings are case-sensitive, so any code comparing against them must use the
	 * same spelling and case.
	 */
	public static final String JOBTYPE_VMWARE_BACKUP = "vmwareBackup";
	public static final String JOBTYPE_APPLICATION_BACKUP = "applicationBackup";
	
	/**
	 * The three updater names are fixed, final strings; only DB_UPDATER starts with upper-case
	 * letters.
	 */
	public static final String VMWARE_BACKUP_JOB_UPDATER = "vmwareBackupJobUpdater";
	public static final String APPLICATION_BACKUP_JOB_UPDATER = "applicationBackupJobUpdater";
	public static final String DB_UPDATER = "DBUpdater";
	
	//Constants for summary key and values
	
	public static String SUMMARY_PROPERTY_NAME = "resourceName";
	/**
	 * This key and SUMMARY_PROPERTY_RESOURCEPK both hold "resourcePk", so a value stored under
	 * either constant is read back through the other, and both must change together to stay in
	 * step.
	 */
	public static String SUMMARY_PROPERTY_VMPK = "resourcePk";
	public static String SUMMARY_PROPERTY_RESOURCEPK = "resourcePk";
	public static String SUMMARY_PROPERTY_PROXYUSED = "proxyUsed";
	public static String SUMMARY_PROPERTY_PROXYUSED_ID = "proxyUsedId";
	public static String SUMMARY_PROPERTY_IS_BASE_BACKUP = "isBase";
	public static String SUMMARY_PROPERTY_LIST_VMDK_IDS = "vmdkIds";
	public static String SUMMARY_PROPERTY_LIST_VMDK_NAMES = "vmdkName";
	public static String SUMMARY_PROPERTY_VADP_TRANSPORT_METHOD_USED = "transportMethod";
	public static String SUMMARY_PROPERTY_SOURCE_VMDK_COUNT = "vmdkCount";
	public static String SUMMARY_PROPERTY_BACKED_VMDK_COUNT = "protectedVmdkCount";
	public static String SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED = "totalDataTransferred";//for vm
	public static String SUMMARY_PROPERTY_THROUGHPUT = "throughPut";
	/**
	 * This key and SUMMARY_PROPERTY_VM_BACKUP_QUEUE_END_TIME form a start and end pair for the
	 * time spent in the queue.
	 */
	public static String SUMMARY_PROPERTY_VM_BACKUP_QUEUE_TIME = "queueTimeStart";
	public static String SUMMARY_PROPERTY_VM_BACKUP_QUEUE_END_TIME = "queueTimeEnd";
	public static String SUMMARY_PROPERTY_IS_BACKUP_SUCCESS = "isSuccess";//true or false
	public static String SUMMARY_PROPERTY_VADP_BACKUP_STATUS = "summaryStatus";
	public static String SUMMARY_PROPERTY_VADP_BACKUP_STATUS_REASON_CODE = "statusReasonCode";
	public static String SUMMARY_PROPERTY_VADP_BACKUP_TYPE = "type"; // full incremental etc
	public static String SUMMARY_PROPERTY_USED_VSNAP_NAME = "vSnapUsed";
	public static String SUMMARY_PROPERTY_USED_VSNAP_ID = "vSnapUsedId";
	public static String SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED = "percentageCompleted";
	public static String SUMMARY_PROPERTY_RESOURCE_LOCATION = "location";
	public static String SUMMARY_PROPERTY_VSNAP_VOLUME_USED_ID_NAME_MAP = "vsnapVolumes";//volume Id name map used by vSnap
	public static String SUMMARY_PROPERTY_SOURCE_VM_HOST = "host";
	public static String SUMMARY_PROPERTY_SOURCE_VM_SITE_ID = "siteId";
	public static String SUMMARY_PROPERTY_SOURCE_VM_OBJECT_TYPE = "objectType";
	/**
	 * The backup start time, end time and elapsed time keys sit side by side, but nothing in this
	 * class derives one from the others.
	 */
	public static String SUMMARY_PROPERTY_SOURCE_VM_BACKUP_START_TIME = "backupStartTime";
	public static String SUMMARY_PROPERTY_SOURCE_VM_BACKUP_END_TIME = "backupEndTime";
	public static String SUMMARY_PROPERTY_SOURCE_VM_BACKUP_ELASPED_TIME = "elapsedTime";
	public static String SUMMARY_PROPERTY_SOURCE_VM_MESSAGE = "message";
	
	
	//Types
	public static String SUMMARY_TYPE_DATABASE = "DATABASE";
	/**
	 * These type strings are upper-case, unlike the camel-case property keys above them.
	 */
	public static String SUMMARY_TYPE_HYPERVISORVM = "HYPERVISORVM";
	public static String SUMMARY_TYPE_INSTANCE = "INSTANCE";
	public static String SUMMARY_TYPE_FOLDER = "FOLDER";
	public static String SUMMARY_TYPE_HYPERVISOR = "HYPERVISOR";
	
	
	/**
	 * The group keys carry a parent's primary key and that group's percentage alongside each
	 * resource's own entries.
	 */
	public static String SUMMARY_PROPERTY_GROUP_PARENT_PK = "groupParentPk";
	public static String SUMMARY_PROPERTY_GROUP_PERCENTAGE_COMPLETED = "groupPercentageCompleted";

	public static String SUMMARY_PROPERTY_RESOURCE_PHASE_NAME = "resourcePhaseName";
	public static String SUMMARY_PROPERTY_RESOURCE_PHASE_PROGRESS_PERCENTAGE = "resourcePhaseProgressPercentage";
	/**
	 * The phase number and total phases keys are meant to be read together, such as phase 2 of 4.
	 */
	public static String SUMMARY_PROPERTY_RESOURCE_PHASE_NUMBER = "phaseNumber";
	public static String SUMMARY_PROPERTY_RESOURCE_TOTAL_PHASES = "totalPhases";

	
}
