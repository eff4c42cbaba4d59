/*
 * Serves as the base class for hypervisor recovery steps. The four-argument run drops the status
 * updater and calls the three-argument run. That one drops the session context and calls the
 * two-argument run, which throws RecoveryJobException. A subclass therefore has to override at
 * least one run overload. Steps report progress and add no extra steps unless they override those
 * methods.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobStep;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

public abstract class HypervisorJobStep implements RecoveryJobStep<HypervisorJobContext> {

    @Override
    public String getStepName(JobsessionContext jc, HypervisorJobContext rjc) {
        // Builds the step's display name by passing its LogMessages id to LogUtil.getMessage, with
        // null as the first argument.
        return LogUtil.getMessage(null, getStepID());
    }

    public abstract LogMessages getStepID();

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        run(jc, vnajc, slf);
    }

    public void run(JobsessionContext jc, HypervisorJobContext vnajc,
            StepLoggerFactory slf) {
        run(vnajc, slf);
    }

    /**
     * This is the end of the run chain. A step that overrides none of the run overloads fails here
     * as soon as it runs.
     */
    public void run(HypervisorJobContext vnajc,
            StepLoggerFactory slf) {
        throw new RecoveryJobException();
    }

    @Override
    public List<String> addExtraSteps() {
        // Returns null, not an empty list, to mean there are no extra steps.
        return null;
    }

    @Override
    public boolean isProgress() {
        return true;
    }
}
