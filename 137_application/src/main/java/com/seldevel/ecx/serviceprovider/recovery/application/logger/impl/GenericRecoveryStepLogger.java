/*
 * Produces recovery step messages by looking up a template in logMap by step name and formatting
 * it through the StepLogger with the caller's arguments. Every message method follows this
 * lookup-then-format pattern, so the text for each step depends entirely on the map supplied at
 * construction. Unlike the granular logger, it answers all message kinds, including parallel
 * pre-restore, job-group and skipped restore.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.logger.impl;

import com.seldevel.ecx.serviceprovider.recovery.application.logger.RecoveryStepLogger;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;

import java.util.HashMap;

/**
 * Recovery step logger that provides messages for every recovery step.
 */
public class GenericRecoveryStepLogger implements RecoveryStepLogger {
	
	private final StepLogger stepLogger;

    /**
     * Stored as given without copying, so changes the caller makes to the map later show up in the
     * messages produced here.
     */
    HashMap<RecoveryStepLoggerFactoryImpl.LogStepNames, LogMessages> logMap;
    
	public GenericRecoveryStepLogger(
			final StepLogger stepLogger,
			HashMap<RecoveryStepLoggerFactoryImpl.LogStepNames, LogMessages> logMap) {
		this.stepLogger = stepLogger;
        this.logMap = logMap;
	}

	public StepLogger getStepLogger() {
		return stepLogger;
	}

	public StepMessage getSubstepName(String hostName) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.SUBSTEP), hostName);
	}

	public StepMessage getPreRestoreMessage(String databaseNames) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.PRERESTORE),
	                databaseNames);
	}

	public StepMessage getParallelPreRestoreMessage(String databaseNames) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.PRLPRERESTORE),
	                databaseNames);
	}
	
	/**
	 * Arguments go in the order groupId then databaseNames, so the JGRESTORE template must expect
	 * them in that order.
	 */
	public StepMessage getJobGroupRestoreMessage(String groupId, String databaseNames) {
		return stepLogger.getMessage( logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.JGRESTORE),
	                groupId, databaseNames);
	}

	public StepMessage getFailedRestoreMessage(
	        String hostName, String databaseName, Exception e, String messageFromServer) {
		// A non-empty server message selects the three-argument template; null or "" falls back to
		// the two-argument one. The exception is not used in either branch.
		if (messageFromServer != null && !messageFromServer.isEmpty()) {
	        return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDRESTORE_SERVERMSG),
	                hostName, databaseName, messageFromServer);
		} else {
            return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDRESTORE_SERVER),
                    hostName, databaseName);
		}
	}
	
    public StepMessage getFailedRestoreMessage(String databaseNames) {
        // Group-level failure: only the joined database names are passed to the FAILEDRESTORE
        // template, with no host.
        return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDRESTORE), databaseNames);
    }
    
	public StepMessage getFailedStartMessage(String databaseNames) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDSTART), databaseNames);
	}
	
	public StepMessage getSkippedRestoreMessage(String databaseNames) {
        return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.SKIPPEDRESTORE), databaseNames);
    }

}
