/*
 * Base for storage step executors. Each subclass supplies a message key for every job-result
 * phase: before the run, after failure, success, stop or cancel, and before and after cleanup. The
 * matching Str method turns that key into text in the log locale through the recovery job
 * context's message source.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.StepChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.env.XSBEnv;

public abstract class StorageStepChunkExecutor extends
        StepChunkExecutor<StorageJobContext> {

    public abstract LogMessages getJobResultBeforeExecution();

    public abstract LogMessages getJobResultAfterFailedExecution();

    public abstract LogMessages getJobResultAfterSuccessExecution();

    public abstract LogMessages getJobResultAfterStoppedExecution();

    public abstract LogMessages getJobResultAfterCancelledExecution();

    public abstract LogMessages getJobResultBeforeCleanup();

    public abstract LogMessages getJobResultAfterCleanup();


    /**
     * Each Str method reads the message source from the recovery job context, so that context must
     * be set before any of them is called.
     */
    public String getJobResultBeforeExecutionStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultBeforeExecution());
    }

    public String getJobResultAfterFailedExecutionStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultAfterFailedExecution());
    }

    public String getJobResultAfterSuccessExecutionStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultAfterSuccessExecution());
    }

    public String getJobResultAfterStoppedExecutionStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultAfterStoppedExecution());
    }

    public String getJobResultAfterCancelledExecutionStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultAfterCancelledExecution());
    }

    public String getJobResultBeforeCleanupStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultBeforeCleanup());
    }

    public String getJobResultAfterCleanupStr() {
        return this.getRecoveryJobContext().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                getJobResultAfterCleanup());
    }


    /**
     * Both summary hooks are overridden with empty bodies, so storage steps write no start or end
     * summary through them.
     */
    @Override
    public void logStartSummary() {
    }

    @Override
    public void logEndSummary() {
    }

}
