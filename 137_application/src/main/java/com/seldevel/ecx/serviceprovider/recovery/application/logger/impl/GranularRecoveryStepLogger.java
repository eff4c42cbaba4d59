/*
 * Formats recovery step messages like the generic logger, looking up a template in logMap by step
 * name and passing it with the arguments to the StepLogger. Substep, pre-restore, restore-failure
 * and start-failure messages follow that pattern. Parallel pre-restore, job-group and skipped
 * restore messages return null without touching the map, so callers of those three receive null
 * instead of a message.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.logger.impl;

import com.seldevel.ecx.serviceprovider.recovery.application.logger.RecoveryStepLogger;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;

import java.util.HashMap;

/**
 * Recovery step logger without parallel pre-restore, job group and skipped restore messages.
 */
public class GranularRecoveryStepLogger implements RecoveryStepLogger {
	
	private final StepLogger stepLogger;

    /**
     * Kept by reference as passed in; only the SUBSTEP, PRERESTORE, FAILEDRESTORE_SERVERMSG,
     * FAILEDRESTORE_SERVER, FAILEDRESTORE and FAILEDSTART keys are ever read here.
     */
    HashMap<RecoveryStepLoggerFactoryImpl.LogStepNames, LogMessages> logMap;
    
	public GranularRecoveryStepLogger(final StepLogger stepLogger, HashMap<RecoveryStepLoggerFactoryImpl.LogStepNames, LogMessages> logMap) {
		this.stepLogger = stepLogger;
        this.logMap = logMap;
	}

	public StepLogger getStepLogger() {
		return stepLogger;
	}

	public StepMessage getSubstepName(String hostName) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.SUBSTEP), hostName);
	}

	public StepMessage getPreRestoreMessage(String databaseName) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.PRERESTORE),
	                databaseName);
	}

	public StepMessage getFailedRestoreMessage(
	        String hostName, String databaseName, Exception e, String messageFromServer) {
		// The server's text is used only when non-empty; otherwise the host and database template
		// without it is chosen, and the exception is ignored.
		if (messageFromServer != null && !messageFromServer.isEmpty()) {
		    return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDRESTORE_SERVERMSG),
		            hostName, databaseName, messageFromServer);
		} else {
	        return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDRESTORE_SERVER),
	                hostName, databaseName);
		}
	}
	
    public StepMessage getFailedRestoreMessage(String databaseNames) {
        return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDRESTORE), databaseNames);
    }
    
	public StepMessage getFailedStartMessage(String databaseNames) {
		return stepLogger.getMessage(logMap.get(RecoveryStepLoggerFactoryImpl.LogStepNames.FAILEDSTART), databaseNames);
	}
	
	public StepMessage getParallelPreRestoreMessage(String databaseName) {
	      // No lookup: this logger produces no parallel pre-restore message, whatever the map
	      // holds.
	      return null;
	}
	
	public StepMessage getJobGroupRestoreMessage(String groupId, String databaseNames) {
        // Returns null for every group, ignoring both arguments.
        return null;
    }

	@Override
    public StepMessage getSkippedRestoreMessage(String databaseNames) {
        // Skipped restores produce no message from this logger.
        return null;
    }

}
