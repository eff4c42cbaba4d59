package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A group executor that will perform the seed recovery session and any relevant cleanup operations.
 *
 */
@Component ("RECOVERY_APPLICATION_SEEDrecoveryChunkExecutor")
@Scope ("prototype")
public class SeedRecoveryChunkExecutor extends RARecoveryChunkExecutor
{
    // Logger
    private static final Logger logger = LoggerFactory.getLogger (SeedRecoveryChunkExecutor.class);

	@Override
	public List <String> getRestoreSteps ()
	{
		// A seed recovery runs no restore steps of its own. Each call returns a fresh empty list.
		return new ArrayList <> ();
	}

    @Override
    public LogMessages getJobResultBeforeExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_START; }

    @Override
    public LogMessages getJobResultAfterFailedExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_STARTFAILED; }

    @Override
    public LogMessages getJobResultAfterSuccessExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_STARTED; }

    @Override
    public LogMessages getJobResultAfterStoppedExecution () { return LogMessages.INFO_SESSION_RESULT_SEED_STARTSTOPPED; }

    @Override
    public LogMessages getJobResultBeforeCleanup () { return LogMessages.INFO_SESSION_RESULT_SEED_STARTFAILED_AUTOCLEAN; }

    @Override
    public LogMessages getJobResultAfterCleanup () { return LogMessages.INFO_SESSION_RESULT_SEED_STARTFAILED_AUTOCLEANED; }
    
    @Override
    public JobTaskParameters getFailedTask (JobTaskParameters jp, RecoveryJobException.Reason reason)
    {
        return null;
    }

    // Returns the parameters for the next task, or null when nothing follows. Example: with
    // make-permanent enabled and a rescan needed, the rescan runs now and the make-permanent task
    // is stored as the next task.
    @Override
    public JobTaskParameters getSuccessTask (JobTaskParameters jp)
    {
        // Get the job context, we need this to determine which tasks need to be performed
        HypervisorJobContext hjc = getRecoveryJobContext ();

        // Determine the tasks to be performed
        String taskName = null;
        // Name and type stay null unless make-permanent is enabled. The checks below treat a null
        // pair as no next task.
        String taskType = null;
        // IR (make permanent) if needed
        if (hjc.isMakePermanentEnabled ())
        {
            // The name comes from the message catalog, and the type is the executor key for the
            // task.
            taskName = LogUtil.getMessage (null, LogMessages.INFO_TASK_NAME_SEED_IR);
            taskType = "RECOVERY_APPLICATION_SEED_IR_TASK";
        }

        // Check if cluster rescan is supported and enabled
        HypervisorContext hc = HypervisorContext.get (getJobsessionContext ());
        // A needed cluster rescan takes priority over the make-permanent task.
        if (hjc.isDelayedClusterRescanNeeded (hc))
        {
            // Set to perform the cluster rescan next and make sure
            // we don't miss any scheduled task if we wanted to perform it
            if (taskName != null && taskType != null)
            {
                // The make-permanent task is stored on the job context so it still runs after the
                // rescan that replaces it here.
                hjc.setNextTask (taskName, taskType);
            }

            // Perform the rescan task 'instead'
            jp.setTaskType (LogUtil.getMessage (null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
            jp.setTaskExecutorType ("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");

            // The same parameter object is changed in place and returned.
            return jp;
        }

        // Check if the next task is available
        if (taskName != null && taskType != null)
        {
            // Set the next task parameters 
            jp.setTaskType (taskName);
            jp.setTaskExecutorType (taskType);

            return jp;
        }

        // Nothing left to do
        return null;
    }

    // Without auto-cleanup, start and cancel are offered for every reason except NO_SOURCES, which
    // gets an empty set. With auto-cleanup, only CLEANUP_FAILED gets an action, cancel. Any other
    // reason returns null rather than an empty set.
    @Override
    public Set <JobAction> getFailedActions (RecoveryJobException.Reason reason)
    {
        JobsessionContext jc = getJobsessionContext ();

        // Without automatic cleanup the operator may restart or cancel the session
        if (! getRecoveryJobContext ().isAutoCleanup ())
        {
            // Initialise set
            Set <JobAction> jobActions = new HashSet <> ();

            // Items for all errors except missing sources
            if (reason != RecoveryJobException.Reason.NO_SOURCES)
            {
                // Start and cancel would be available in all cases
                jobActions.add (ApplicationJobAction.startSeed (jc));
                jobActions.add (ApplicationJobAction.cancelSeed (jc));
            }

            // Return the list of allowed actions
            return jobActions;
        }

        // If the cleanup failed, then cancel should be the only possible
        // action
        else if (RecoveryJobException.Reason.CLEANUP_FAILED == reason)
        {
            // Cancel should be the only option
            Set <JobAction> jobActions = new HashSet <> ();
            jobActions.add (ApplicationJobAction.cancelSeed (jc));

            // Return the option
            return jobActions;
        }

        // Nothing to do
        return null;
    }

    // A make-permanent user always gets cancel. With make-permanent enabled but no such user,
    // cancel is offered only when the volume split is not supported, so the set may be empty.
    @Override
    public Set <JobAction> getSuccessActions ()
    {
        JobsessionContext jc = getJobsessionContext ();

        // The storage context
        StorageContext sc = StorageContext.get (jc);

        // Initialise set
        Set <JobAction> jobActions = new HashSet <> ();

        // Special case for make permanent user
        if (getRecoveryJobContext ().isMakePermanentUser ())
        {
            // Add the option if it is supported
            if (getRecoveryJobContext ().isVolumeSplitSupportedAnyTime (sc) ||
                    ! getRecoveryJobContext ().getVmdks ().isEmpty ())
            {
                // Either condition is enough. A warning is logged when neither holds.
                jobActions.add (ApplicationJobAction.irSeed (jc));
            }
            else
            {
                // No action
                LogUtil.jobLogWarn (logger, com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.NO_MAKE_PERMANENT_ACTION);
            }

            // The user should always be able to get rid of the seed session
            jobActions.add (ApplicationJobAction.cancelSeed (jc));
        }

        // Special case for enabled make permanent
        else if (getRecoveryJobContext ().isMakePermanentEnabled ())
        {
            // Cancel is only offered when the volume split is not supported
            if (! getRecoveryJobContext ().isVolumeSplitSupported (sc))
            {
                jobActions.add (ApplicationJobAction.cancelSeed (jc));
            }
        }

        // Simple case, just cancel
        else
        {
            jobActions.add (ApplicationJobAction.cancelSeed (jc));
        }

        // Return the list of allowed actions
        return jobActions;
    }
}
