package com.seldevel.ecx.serviceprovider.catalog.storage.messages;

/**
 * Each constant is a message identifier passed to LogUtil.jobLog, as in
 * StorageTaskExecutor.afterExecution. That call passes the task id and then the node name with
 * Task_Condense_Data. The argument lists in the comments below give the order in which a caller
 * supplies its values, so reordering arguments at a call site changes which value appears where in
 * the job log.
 */
public enum LogMessages {

	// providerName=Storage SP
	/**
	 * Status of exeution in progress
	 */
	STATUS_IN_PROGRESS,
	/**
	 * Status of exeution completed with count of object catalogued
	 * 
	 * Arguments: catalog object count providerName
	 */
	STATUS_COMPLETED_WITH_COUNT,
	/**
	 * Status of execution in progress with count of object catalogued
	 * 
	 * Arguments: object count catalog providerName
	 */
	STATUS_IN_PROGRESS_WITH_COUNT,
	/**
	 * Status of catalog statistics
	 * 
	 * arguments: task ID and log entries.
	 */
	CATALOG_STATS,
	/**
	 * Status of catalog statistics including total objects
	 * 
	 * arguments: task ID, total objects, catalog count, read error, catalog
	 * error
	 */
	CATALOG_TOTAL_STATS,
	/**
	 * Total object statistics format
	 * 
	 * arguments: total objects, catalog objects, read fail, catalog fail total
	 * objects
	 */
	CATALOG_TOTAL_OBJECT_STATS_FORMAT,
	/**
	 * Catalog total objects status
	 * 
	 * arguments: task ID, total objects, catalog count, read error, catalog
	 * error
	 */
	CATALOG_TOTAL_OBJECT_STATS,
	/**
	 * Catalog condense instance
	 * 
	 * arguments: Instance ID
	 */
	CATALOG_CONDENSE_INSTANCE,
	/**
	 * A cancel request was received while in Cancel or Stop and is being NOP'd.
	 * 
	 * Arguments: Current Policy Status
	 */
	TASK_CANCEL_REQUESTED,
	/**
	 * A task was already processing a Cancel event
	 * 
	 * Arguments: status (cancelled / stopped)
	 */
	TASK_CANCELLING,
	/**
	 * A stop request was received while processing a stop event
	 * 
	 * Arguments: Current Policy State
	 */
	TASK_STOP_REQUESTED,
	/**
	 * A task was interrupted by a stop event.
	 * 
	 * Arguments: status (cancelled / stopped)
	 */
	TASK_STOPPING,
	/**
	 * Failed to send email notification
	 * 
	 * 
	 */
	EMAIL_NOTIFICATION_FAILED,
	/**
	 * A stop request was received after the task finished and is being ignored
	 */
	TASK_CLEANUP_STOP_REQUESTED,
	/**
	 * A task failed in its post process
	 * 
	 * Arguments: process/event identifier
	 */
	CLEANUP_FAILED,
	/**
	 * Updating System Version.
	 * 
	 * Arguments : version.
	 */
	SYSTEM_VERSION_UPDATE,
	/**
	 * Exception while updating system version.
	 * 
	 * Arguments : version, exception.
	 */
	SYSTEM_VERSION_UPDATE_FAILED,
	/**
	 * Failed to Update All ShareConstants SystemVersion in Client DB
	 */
	UPDATE_ALL_SYSTEM_VERSION_FAILED,
	/**
	 * Failure log entry while Catalog Object was not completed
	 *
	 * Argument 1: Task ID Argument 2: policy Configuration StackTrace
	 * Argument 3: Exception Instance
	 */
	CATALOG_OBJECT_FAILED_TO_COMPLETE,
	/**
	 * Setting up tasks limit.
	 * 
	 * Arguments : available agents.
	 */
	SET_TASKS_LIMIT,

	/**
	 * For auto run task need message.
	 * 
	 * Argument: tasktype (ex :- NDMP Catalog Scheduling Page)
	 **/
	AUTORUN_DEFAULT_MESSAGE,

	/** Error updating the summary task info for the policy */
	SUMMARYTASKINFO_UPDATE,
	
	/** Task get started for catalog condense */
	Task_Condense_Data,
	
	/** Skip catalog due invalid inventory path */
	Skip_Catalog,
	
	/** Type not yet set in Catalog. */
	Type_Not_Set,
	
	/** JobLogList failed in updating task status for policy Options. */
	JobLogListPolicyOptions_Failure,
	
	/** JobCatalogStats failed in updating task status in joblog list table. */
	JobCatalogStats_Update_Failure,
	
	/** Joblog_Entry failed in cancel received for polocy option. */
	Joblog_Entry_Failure,
	
	/**
	 * Message log after cancel request received when policy status is not
	 * started.
	 * 
	 * Arguments : policy status.
	 */
	CANCEL_RECEIVED_STORAGE_MAINTENANCE,
	
	/** Information about the catalog export JSON file was not deleted, as per self
	 *  healing step.
	 *  
	 *  Arguments : filename  ,nodeName 
	 **/
	INVENTORY_SELF_HEALING_REMOVAL,
	
	/** Audit failure message if entries do not match across plugin nodes **/
	STORAGE_INVENTORY_FAILED;


}
