/*
 * Runs a database restore and also reports granular restore results. It reuses DatabaseRestoreStep
 * for the restore work and the cleanup metadata, and switches the step ID only for the "file"
 * subtype. After each serial restore it stores any granular restore command or message in the
 * job's ResultsContext. postRestoreParallel is inherited unchanged, so parallel restores record
 * cleanup metadata but no granular results.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.GranularRestoreResults;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.ResultsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_GranularDatabaseRestoreStep")
@Scope("prototype")
public class GranularDatabaseRestoreStep extends DatabaseRestoreStep {
	
	/**
	 * A null jc gives the granular ID; only the "file" subtype switches to the file-system restore
	 * ID.
	 */
	@Override
	public LogMessages getStepID() {	
		if (jc == null) return LogMessages.INFO_STEP_GRANULAR_RESTOREDB;
		if (jc.getPolicySnapshot().getSubType().equals("file")) return LogMessages.INFO_STEP_FILESYSTEM_RESTORE;		
		return LogMessages.INFO_STEP_GRANULAR_RESTOREDB;		
	}
	
	/**
	 * Makes the same choice from the passed context, which is dereferenced without a null check.
	 */
	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		if (jc.getPolicySnapshot().getSubType().equals("file")) {
			return LogMessages.INFO_STEP_FILESYSTEM_RESTORE;
		} else {
			return LogMessages.INFO_STEP_GRANULAR_RESTOREDB;
		}
	}
	
	@Override
	public StepMessage getSubstepName(StepLogger stepLogger, String hostName) {
		return recoveryLogger.getSubstepName(hostName);
	}

	@Override
	public StepMessage getPreRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getPreRestoreMessage(databaseNames);
	}
	
	public StepMessage getFailedRestoreMessage(StepLogger stepLogger, String hostName, String databaseNames, Exception e, String msg) {
		return recoveryLogger.getFailedRestoreMessage(hostName, databaseNames, e, msg);
	}

	public StepMessage getFailedRestoreMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getFailedRestoreMessage(databaseNames);
	}

	public StepMessage getFailedStartMessage(StepLogger stepLogger, String databaseNames) {
		return recoveryLogger.getFailedStartMessage(databaseNames);
	}
	
	/**
	 * Records the parent's cleanup metadata first, then returns early unless the output carries a
	 * granular command or a granular message. When either one is present, both values are wrapped
	 * in a new GranularRestoreResults.
	 */
	@Override
	public void postRestore(Options options, AppHost host, CalObjects.RestoreOutput output) {
		super.postRestore(options, host, output);
		if (output == null || 
				(output.getGranularRestoreCommand() == null && output.getGranularRestoreMessage() == null)) return;
		// The results go to the ResultsContext of this step's job session, obtained through
		// getJobsessionContext.
		ResultsContext rc = ResultsContext.get(getJobsessionContext());
		rc.setGranularRestoreResults(new GranularRestoreResults(output.getGranularRestoreMessage(), output.getGranularRestoreCommand()));	
	}
	
}
