/*
 * Base for hypervisor step chunk executors that ties the common StepChunkExecutor to
 * HypervisorJobContext and adds seven hooks. Each hook names the LogMessages entry for one point
 * in a job's result: before execution, after failed, successful, stopped or cancelled execution,
 * and before and after cleanup. Each hook has a matching Str method that turns the chosen entry
 * into text through LogUtil.getMessage, so subclasses only pick messages and never format them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.StepChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

public abstract class HypervisorStepChunkExecutor 
    extends StepChunkExecutor<HypervisorJobContext> {
    /**
     * Subclasses in this package return null from some of these hooks, as the IA executors do for
     * the stopped and cleanup results.
     */
    public abstract LogMessages getJobResultBeforeExecution();
    public abstract LogMessages getJobResultAfterFailedExecution();
    public abstract LogMessages getJobResultAfterSuccessExecution();
    public abstract LogMessages getJobResultAfterStoppedExecution();
    public abstract LogMessages getJobResultAfterCancelledExecution();
    public abstract LogMessages getJobResultBeforeCleanup();
    public abstract LogMessages getJobResultAfterCleanup();

    public String getJobResultBeforeExecutionStr() {
        return LogUtil.getMessage(null, getJobResultBeforeExecution());
    }

    public String getJobResultAfterFailedExecutionStr() {
        return LogUtil.getMessage(null, getJobResultAfterFailedExecution());
    }

    public String getJobResultAfterSuccessExecutionStr() {
        return LogUtil.getMessage(null, getJobResultAfterSuccessExecution());
    }

    public String getJobResultAfterStoppedExecutionStr() {
        return LogUtil.getMessage(null, getJobResultAfterStoppedExecution());
    }

    public String getJobResultAfterCancelledExecutionStr() {
        return LogUtil.getMessage(null, getJobResultAfterCancelledExecution());
    }

    public String getJobResultBeforeCleanupStr() {
        return LogUtil.getMessage(null, getJobResultBeforeCleanup());
    }

    public String getJobResultAfterCleanupStr() {
        return LogUtil.getMessage(null, getJobResultAfterCleanup());
    }
}
