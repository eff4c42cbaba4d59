/*
 * Supplies the seed-cancel variant of the cancel chunk executor. It provides fixed seed-cancel log
 * messages for the before, failed, success and stopped points, no cleanup messages, no follow-up
 * tasks and no success actions. Its set of failure actions depends on the failure reason and the
 * cleanup mode.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A group executor that will perform the seed session cancellation and corresponding cleanup
 * operation if any.
 *
 */
@Component ("RECOVERY_APPLICATION_SEEDcancelChunkExecutor")
@Scope ("prototype")
public class SeedCancelChunkExecutor extends RACancelChunkExecutor
{
    /**
     * The default constructor.
     */
    public SeedCancelChunkExecutor ()
    {
        // Do nothing.
    }

    @Override
    public LogMessages getJobResultBeforeExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_CANCEL; }

    @Override
    public LogMessages getJobResultAfterFailedExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_CANCELFAILED; }

    @Override
    public LogMessages getJobResultAfterSuccessExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_CANCELLED; }

    @Override
    public LogMessages getJobResultAfterStoppedExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_STARTSTOPPED; }
    
    // Both cleanup messages are null, so this executor defines no log text for a cleanup phase.
    @Override
    public LogMessages getJobResultBeforeCleanup () { return null; }

    @Override
    public LogMessages getJobResultAfterCleanup () { return null; }

    // No follow-up task is chained after a cancel; both task getters return null.
    @Override
    public JobTaskParameters getFailedTask (JobTaskParameters jp, RecoveryJobException.Reason reason)
    {
        return null;
    }

    @Override
    public JobTaskParameters getSuccessTask (JobTaskParameters jp)
    {
        return null;
    }

    @Override
    public Set <JobAction> getFailedActions (RecoveryJobException.Reason reason)
    {
        // Returns an empty set, not null, when the reason is NO_SOURCES or RESOURCE_NOT_FOUND. The
        // LinkedHashSet keeps insertion order, so cancelSeed comes before cancelSeedForce when
        // both are offered.
        JobsessionContext jc = getJobsessionContext ();

        // Initialise set
        Set <JobAction> jobActions = new LinkedHashSet <> ();

        // Items for all errors except missing sources or resources
        if (reason != RecoveryJobException.Reason.NO_SOURCES &&
                reason != RecoveryJobException.Reason.RESOURCE_NOT_FOUND)
        {
            // With best-effort cleanup enabled, only the forced cancel is offered. Otherwise, for
            // example with reason CLEANUP_FAILED, the result is [cancelSeed, cancelSeedForce].
            if (! getRecoveryJobContext ().isBestEffortCleanup ())
            {
                jobActions.add (ApplicationJobAction.cancelSeed (jc));
            }

            jobActions.add (ApplicationJobAction.cancelSeedForce (jc));
        }

        return jobActions;
    }

    // No actions are offered after a successful cancel.
    @Override
    public Set <JobAction> getSuccessActions ()
    {
        return null;
    }
}
