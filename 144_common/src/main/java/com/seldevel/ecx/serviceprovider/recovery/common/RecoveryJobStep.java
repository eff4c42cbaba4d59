/*
 * Contract for one step of a recovery job, typed by its context: a step names itself for a session
 * and context, runs with a status updater and step logger factory, may list extra steps, and says
 * whether it reports progress.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

public interface RecoveryJobStep<RecoveryJobContextType extends RecoveryJobContext> {

    public String getStepName(JobsessionContext jobSessionContext,RecoveryJobContextType rjc);

	public void run(JobsessionContext jobSessionContext, RecoveryJobContextType rjc,
			RecoveryStatusUpdater statusUpdater, StepLoggerFactory stepLoggerFactory);

	public List<String> addExtraSteps();

	public boolean isProgress();
	
}
