/*
 * Base class for the steps of an application recovery job. By default a step's ID is the same for
 * every session, and its display name is the message looked up for that ID. A step adds no extra
 * steps, reports progress and does nothing when run. Steps override the three-argument run,
 * because the four-argument run that the step contract calls drops the logger factory and forwards
 * to it.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobStep;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

/**
 * Root class for all application recovery job steps
 *
 */
public abstract class ApplicationJobStep implements RecoveryJobStep<HypervisorJobContext>{

    /**
     * The name is resolved through the session-aware getStepID, so a subclass that overrides that
     * method also changes the name.
     */
    @Override
    public String getStepName(JobsessionContext jc, HypervisorJobContext rjc) {
    	return LogUtil.getMessage(null, getStepID(jc));
    }

    public abstract LogMessages getStepID();

    /**
     * The step's ID for a session; by default the same for every session.
     */
    public LogMessages getStepID(JobsessionContext jc) {
        return getStepID();
    }

    /**
     * A default of null, not an empty list, means no extra steps.
     */
    public List<String> addExtraSteps() {
    	return null;
    }

    public boolean isProgress() {
    	return true;
    }

    public void run(JobsessionContext jc, HypervisorJobContext rjc, RecoveryStatusUpdater statusUpdater) {
    }

	/**
	 * The StepLoggerFactory is dropped here, so a subclass that needs step loggers must override
	 * this overload itself.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext rjc,
			RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		run(jc, rjc, statusUpdater);
	}
}
