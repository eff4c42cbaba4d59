/*
 * Chooses which table of log messages a recovery step uses, based on three constructor settings,
 * and wraps that table in a step logger. The message type picks the step family inside a table,
 * and the application type picks the table. The granular flag picks both the table group and the
 * logger class. Each createRecoveryLogger call builds a fresh HashMap from LogStepNames keys to
 * LogMessages values and hands it, with the caller's StepLogger, to either
 * GranularRecoveryStepLogger or GenericRecoveryStepLogger. The settings are only set in the
 * constructor, so repeated calls on one factory yield tables with the same contents.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.logger.impl;

import com.seldevel.ecx.serviceprovider.recovery.application.logger.RecoveryStepLogger;
import com.seldevel.ecx.serviceprovider.recovery.application.logger.RecoveryStepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;

import java.util.HashMap;

/**
 * One instance stands for one fixed combination of message type, application type and granularity.
 */
public class RecoveryStepLoggerFactoryImpl implements RecoveryStepLoggerFactory {

	/**
	 * Available log step names
	 */
	public enum LogStepNames{
		/**
		 * Keys of the message tables. A non-empty generic or K8s table fills all ten. The granular
		 * and file system tables fill seven, leaving PRLPRERESTORE, JGRESTORE and SKIPPEDRESTORE
		 * unset.
		 */
		STEPID,
		SUBSTEP,
		PRERESTORE,
		PRLPRERESTORE,
		JGRESTORE,
		FAILEDRESTORE,
		FAILEDRESTORE_SERVERMSG,
		FAILEDRESTORE_SERVER,
		FAILEDSTART,
		SKIPPEDRESTORE
	}
	
	/**
	 * Holds the table built by the latest createRecoveryLogger call. It is replaced, not cleared,
	 * on each call, so loggers made earlier keep the map they were given.
	 */
	private HashMap<LogStepNames, LogMessages> logMap;
	
	/**
	 * Step id that selects which branch of createGenericMap or createK8sMap fills the table; the
	 * granular and file system tables do not read it.
	 */
	private LogMessages messageType;
	/**
	 * Compared case-sensitively against "file", "k8s" and "openshift", so a value such as "K8S"
	 * falls through to the generic or granular DB table. A null value makes createRecoveryLogger
	 * throw NullPointerException at the first equals call.
	 */
	private String appType;
	/**
	 * When true, createRecoveryLogger returns a GranularRecoveryStepLogger and never consults the
	 * K8s or generic tables.
	 */
	private boolean IsGranular;
	
	/**
	 * Constructor used to create the factory with a default LogMessage
	 * @param message step message type that selects the log message map
	 */
	public RecoveryStepLoggerFactoryImpl(LogMessages message, String appType, boolean IsGranular){
		// No argument is checked here; a null appType only fails later, inside
		// createRecoveryLogger.
		messageType = message;
		this.appType = appType;
		this.IsGranular = IsGranular;
	}

	/**
	 * Method to create RecoveryStepLogger object
	 */
	@Override
	public RecoveryStepLogger createRecoveryLogger(StepLogger stepLogger) {
		
		// Granularity is tested before the platform strings, so a granular factory with appType
		// "k8s" still gets the granular DB table, not the K8s one.
		if(IsGranular){
			// Only the exact string "file" selects the file system table; every other granular
			// appType gets the database table.
			if(appType.equals("file")){
				logMap = createFileSystemMap();
			}else{
				logMap = createGranularMap();
			}
			return new GranularRecoveryStepLogger(stepLogger,logMap);	
		}
		
		// "k8s" and "openshift" both lead to createK8sMap, so either needs
		// INFO_STEP_K8S_PVC_RESTORE or INFO_STEP_K8S_PVC_RESTOREVALIDATE as message type to get
		// entries. For example, (INFO_STEP_K8S_PVC_RESTORE, "openshift", false) yields the ten K8s
		// restore entries in a GenericRecoveryStepLogger, while (INFO_STEP_RESTOREDB, "k8s",
		// false) yields an empty map.
		if (appType.equals("k8s")){
			logMap = createK8sMap();
		}else if(appType.equals("openshift")){
			logMap = createK8sMap();
		}else{			
			// Any other appType lands here and needs a database step id as message type for the
			// table to have entries.
			logMap = createGenericMap();	
		}
		// The non-granular path always wraps the chosen table in GenericRecoveryStepLogger, even
		// when that table is empty.
		return new GenericRecoveryStepLogger(stepLogger,logMap);
	}

	/**
	 * Method to create log messages map for generic recovery step
	 * @return log message map
	 */
	private HashMap<LogStepNames, LogMessages> createGenericMap() {
		HashMap<LogStepNames, LogMessages> logMap = new HashMap<LogStepNames, LogMessages>();
		// Only two message types fill the table; any other value returns an empty map rather than
		// throwing, so a mismatch is not reported here.
		if(messageType == LogMessages.INFO_STEP_RESTOREDB){
			logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_RESTOREDB);
			logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_DB_RESTORE_STATUS);
			logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_DB_RESTORE);
			logMap.put(LogStepNames.PRLPRERESTORE, LogMessages.INFO_DB_RESTORE_PARALLEL);
			logMap.put(LogStepNames.JGRESTORE, LogMessages.INFO_DB_RESTORE_JOBGROUP);
			logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_RESTORE_DB);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_RESTORE_DB_SERVER_MSG);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_RESTORE_DB_SERVER);
			logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_START_RESTORE_DB);
			logMap.put(LogStepNames.SKIPPEDRESTORE, LogMessages.INFO_DB_RESTORE_SKIPPED);
		}else if(messageType == LogMessages.INFO_STEP_DBRESTOREVALIDATE){
			logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_DBRESTOREVALIDATE);
			logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_DB_RESTOREVALIDATE_STATUS);
			logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_DB_RESTOREVALIDATE);
			logMap.put(LogStepNames.PRLPRERESTORE, LogMessages.INFO_DB_RESTOREVALIDATE_PARALLEL);
			logMap.put(LogStepNames.JGRESTORE, LogMessages.INFO_DB_RESTOREVALIDATE_JOBGROUP);
			logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_DB_RESTOREVALIDATE);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_DB_RESTOREVALIDATE_SERVER_MSG);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_DB_RESTOREVALIDATE_SERVER);
			logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_DB_RESTOREVALIDATE_START);
			logMap.put(LogStepNames.SKIPPEDRESTORE, LogMessages.INFO_DB_RESTORE_SKIPPED);
		}
		return logMap;
	}
	
	/**
	 * Method to create log messages map for K8s recovery step
	 * @return log message map
	 */
	private HashMap<LogStepNames, LogMessages> createK8sMap() {
		HashMap<LogStepNames, LogMessages> logMap = new HashMap<LogStepNames, LogMessages>();
		// Same two-branch shape as createGenericMap: a message type outside the two K8s step ids
		// leaves the map empty.
		if(messageType == LogMessages.INFO_STEP_K8S_PVC_RESTORE){
			logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_K8S_PVC_RESTORE);
			logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_K8S_PVC_RESTORE_STATUS);
			logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_K8S_PVC_RESTORE);
			logMap.put(LogStepNames.PRLPRERESTORE, LogMessages.INFO_K8S_PVC_RESTORE_PARALLEL);
			logMap.put(LogStepNames.JGRESTORE, LogMessages.INFO_K8S_PVC_RESTORE_JOBGROUP);
			logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_K8S_RESTORE_PVC);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_K8S_RESTORE_PVC_CLUSTER_MSG);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_K8S_RESTORE_PVC_CLUSTER);
			logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_K8S_START_RESTORE_PVC);
			logMap.put(LogStepNames.SKIPPEDRESTORE, LogMessages.INFO_K8S_PVC_RESTORE_SKIPPED);
		}else if(messageType == LogMessages.INFO_STEP_K8S_PVC_RESTOREVALIDATE){
			logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_K8S_PVC_RESTOREVALIDATE);
			logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_K8S_PVC_RESTOREVALIDATE_STATUS);
			logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_K8S_PVC_RESTOREVALIDATE);
			logMap.put(LogStepNames.PRLPRERESTORE, LogMessages.INFO_K8S_PVC_RESTOREVALIDATE_PARALLEL);
			logMap.put(LogStepNames.JGRESTORE, LogMessages.INFO_K8S_PVC_RESTOREVALIDATE_JOBGROUP);
			logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_K8S_PVC_RESTOREVALIDATE);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_K8S_PVC_RESTOREVALIDATE_CLUSTER_MSG);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_K8S_PVC_RESTOREVALIDATE_CLUSTER);
			// FAILEDSTART and SKIPPEDRESTORE reuse the restore branch's messages, so those two
			// keys read the same in restore and restore-validate steps.
			logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_K8S_START_RESTORE_PVC);
			logMap.put(LogStepNames.SKIPPEDRESTORE, LogMessages.INFO_K8S_PVC_RESTORE_SKIPPED);
		}
		return logMap;
	}	
	
	/**
	 * Method to create log messages map for openshift recovery step
	 * @return log message map
	 */
	private HashMap<LogStepNames, LogMessages> createOpenShiftMap() {
		HashMap<LogStepNames, LogMessages> logMap = new HashMap<LogStepNames, LogMessages>();
		// Keys on the OS step ids. Both branches fill nine keys, leave SKIPPEDRESTORE unset, and
		// map FAILEDSTART to ERROR_OS_START_RESTORE_PVC.
		if(messageType == LogMessages.INFO_STEP_OS_RESTORE){
			logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_OS_RESTORE);
			logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_OS_RESTORE_STATUS);
			logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_OS_RESTORE);
			logMap.put(LogStepNames.PRLPRERESTORE, LogMessages.INFO_OS_RESTORE_PARALLEL);
			logMap.put(LogStepNames.JGRESTORE, LogMessages.INFO_OS_RESTORE_JOBGROUP);
			logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_OS_RESTORE_PVC);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_OS_RESTORE_PVC_CLUSTER_MSG);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_OS_RESTORE_PVC_CLUSTER);
			logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_OS_START_RESTORE_PVC);
		}else if(messageType == LogMessages.INFO_STEP_OS_RESTOREVALIDATE){
			logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_OS_RESTOREVALIDATE);
			logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_OS_RESTOREVALIDATE_STATUS);
			logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_OS_RESTOREVALIDATE);
			logMap.put(LogStepNames.PRLPRERESTORE, LogMessages.INFO_OS_RESTOREVALIDATE_PARALLEL);
			logMap.put(LogStepNames.JGRESTORE, LogMessages.INFO_OS_RESTOREVALIDATE_JOBGROUP);
			logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_OS_RESTOREVALIDATE);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_OS_RESTOREVALIDATE_CLUSTER_MSG);
			logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_OS_RESTOREVALIDATE_CLUSTER);
			logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_OS_START_RESTORE_PVC);
		}
		return logMap;
	}	
	
	/**
	 * Method to create log messages map for granular file system recovery step
	 * @return log message map
	 */
	private HashMap<LogStepNames, LogMessages> createFileSystemMap() {
		HashMap<LogStepNames, LogMessages> logMap = new HashMap<LogStepNames, LogMessages>();
		// Filled regardless of messageType, so the step id in this table is always
		// INFO_STEP_FILESYSTEM_RESTORE.
		logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_FILESYSTEM_RESTORE);
		logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_FILESYSTEM_RESTORE_STATUS);
		logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_FILESYSTEM_RESTORE);
		logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_FILESYSTEM_RESTORE);
		logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_FILESYSTEM_RESTORE_SERVER);
		logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_FILESYSTEM_RESTORE_SERVER_MSG);
		logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_START_FILESYSTEM_RESTORE);
		return logMap;
	}	
	
	/**
	 * Method to create log messages map for granular recovery step
	 * @return log message map
	 */
	private HashMap<LogStepNames, LogMessages> createGranularMap() {
		HashMap<LogStepNames, LogMessages> logMap = new HashMap<LogStepNames, LogMessages>();
		// Like the file system table, this ignores messageType and always holds
		// INFO_STEP_GRANULAR_RESTOREDB as the step id.
		logMap.put(LogStepNames.STEPID, LogMessages.INFO_STEP_GRANULAR_RESTOREDB);
		logMap.put(LogStepNames.SUBSTEP, LogMessages.INFO_GRANULAR_DB_RESTORE_STATUS);
		logMap.put(LogStepNames.PRERESTORE, LogMessages.INFO_GRANULAR_DB_RESTORE);
		logMap.put(LogStepNames.FAILEDRESTORE, LogMessages.ERROR_GRANULAR_RESTORE_DB);
		logMap.put(LogStepNames.FAILEDRESTORE_SERVER, LogMessages.ERROR_GRANULAR_RESTORE_DB_SERVER);
		logMap.put(LogStepNames.FAILEDRESTORE_SERVERMSG, LogMessages.ERROR_GRANULAR_RESTORE_DB_SERVER_MSG);
		logMap.put(LogStepNames.FAILEDSTART, LogMessages.ERROR_START_GRANULAR_RESTORE_DB);
		return logMap;
	}
}
