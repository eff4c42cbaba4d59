package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobStep;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

/**
 * Base class for STG job steps
 * 
 */

public abstract class StorageJobStep implements RecoveryJobStep<StorageJobContext> {

	/**
	 * Get the step ID to be used for message lookups
	 * @return step ID
	 */
	public abstract LogMessages getStepID();
	

	/**
	 * Get the name of the step
	 * @return name
	 */
	public String getStepName(JobsessionContext jc, StorageJobContext sjc) {
		// Fails with a NullPointerException if the message source was not set again after
		// afterExecution cleared it.
		return sjc.getMessageSource().getMessage(XSBEnv.getLogLocale(), getStepID());
	}
	
	/**
	 * Execute the job step
	 */
	public final void run(JobsessionContext jc, StorageJobContext sjc, RecoveryStatusUpdater sru, StepLoggerFactory slf) {
		// Dispatches to exactly one overload. A subclass must override the one that matches
		// isOldRun, because the other throws. The new form receives the context as
		// StorageRecoveryRepositories.
		if(isOldRun()) {
			run(sjc, sru);
		} else {
			run(jc, sjc, sjc.getMessageSource(), sru);
		}
	}
	
	/**
	 * Execute the job step
	 */
	public void run(StorageJobContext sjc, RecoveryStatusUpdater sru) {
		// A step that overrides neither run overload fails here instead of silently doing nothing.
		throw new RecoveryJobException();
	}

	public void run(JobsessionContext jc, StorageRecoveryRepositories srr, EnumMessageSource messageSource, RecoveryStatusUpdater sru) {
		throw new RecoveryJobException();
	}
	
	/**
	 * List of IDs of extra job steps to be added by this step
	 * @return list of extra job steps
	 */
	public List<String> addExtraSteps() {
		// Returns null rather than an empty list when a step adds no extra steps.
		return null;
	}
	
	/**
	 * Full or partial progress
	 * @return true for full progress; false for partial
	 */
	public boolean isProgress() {
		return true;
	}
	
	/**
	 * Use old signature of run method
	 * @return true if the old signature of the run method should be used; false otherwise
	 */
	public boolean isOldRun() {
		return false;
	}
	
}
