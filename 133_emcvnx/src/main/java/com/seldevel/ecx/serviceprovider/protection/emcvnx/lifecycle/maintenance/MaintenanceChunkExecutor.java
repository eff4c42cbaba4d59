/*
 * Runs a cleanup pass over every policy returned for the emcvnx provider namespace, hands each one
 * marked for logical deletion to a ProtectionCleanup, and turns the failures into a task-level
 * status. beforeExecution stores the task context, and next depends on it. On its first call, next
 * loads the policy list and the cleanup helper. After that, each call removes one policy until the
 * list is empty or the job is cancelled. process cleans up one policy and records any failure.
 * afterExecution compares the failure count with the original total and sets CLEANUP_TASK_STATUS
 * on the shared context.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx.lifecycle.maintenance;

import com.seldevel.ecx.serviceprovider.protection.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("emcVNXMaintenanceChunkExecutor")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger (MaintenanceChunkExecutor.class);

    @Autowired
    private PolicyUtils policyUtils;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ProtectionCleanupFactory protectionCleanupFactory;

    private List<Policies.Policy> policies;

    private TaskContext taskContext;

    private ProtectionCleanup protectionCleanup;

    /**
     * Maps a policy name to its error text. The text is empty when cleanup returned normally but
     * reported a non-completed status. A repeated name keeps only one entry.
     */
    private final Map<String, String> failedPolicies = new HashMap<>();

    /**
     * Set once when the list is loaded, before next starts removing entries, so that
     * afterExecution can still compare against the original count.
     */
    private int totalPolicies = 0;

    private boolean policiesObtained = false;

    @Override
    public void beforeExecution (final TaskContext context) {
        taskContext = context;
    }

    @Override
    public Object next () {
        // check if job cancel was requested
        if (JobAndTaskContextUtils.isJobCancelRequested (taskContext)) {
            // job requested cancel - terminate the job, we have nothing else to do
            return null;
        }

        // Loading waits until the first next call, when the context is known. The flag stops later
        // calls from fetching the list again while it is being drained.
        if (!policiesObtained) {
            getPolicesForCleanup ();
            policiesObtained = true;
        }

        Policies.Policy policy = null;
        // Done with all the items, we return null.
        if (policies.size () != 0) {
            // Taking from the front uses up the list. With 3 policies, the first three calls
            // return a policy and the fourth returns null.
            policy = policies.remove (0);
        }

        return policy;
    }

    @Override
    public Object process (final Object item) {
        final Policies.Policy policy = (Policies.Policy) item;
        try {
            // Policies that are not logically deleted are skipped and never counted as failed, but
            // they are still included in totalPolicies.
            if (policy.isLogicalDelete ()) {
                protectionCleanup.cleanupPolicy (policy, taskContext);

                // The cleanup reports its outcome through this context property rather than a
                // return value. A missing (null) status counts as success.
                final XSBStatus status = (XSBStatus) taskContext.getProperty ("CLEANUP_TASK_STATUS");
                if (status != null && status.equals (XSBStatus.COMPLETED) != true) {
                    failedPolicies.put (policy.getName (), "");
                }
            }
        } catch (final Exception e) {
            final String message = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.CLEANUP_FAILED,
                    new Object[] { policy.getName (), e.getMessage () });
            logger.error (message);
            // The error line carries only the message; the info line repeats it with the stack
            // trace.
            logger.info (message, e);
            failedPolicies.put (policy.getName (), e.getMessage ());
        }
        return null;
    }

    @Override
    public List<JobTaskParameters> consume (final Object item) {
        return null;
    }

    @Override
    public void afterExecution (final XSBStatus status) {
        if (failedPolicies.size () != 0) {
            // Example: 4 policies with 4 failures gives FAILED, and 1 failure gives PARTIAL. With
            // no failures the property is left as the last cleanup set it.
            if (failedPolicies.size () == totalPolicies) {
                taskContext.setProperty ("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
            } else {
                taskContext.setProperty ("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
            }
        }
    }

    private void getPolicesForCleanup () {
        policies = policyUtils.getAllPolicies ("com.seldevel.ecx.serviceprovider.protection.emcvnx",
                taskContext.getJobsessionContext ().getRunAsUserContext ());
        protectionCleanup = protectionCleanupFactory.getProtectionCleanup ();
        // A null or empty result is replaced by an empty list, so next can still check its size
        // and return null at once.
        if (policies == null || policies.size () == 0) {
            policies = new ArrayList<>();
            LogUtil.jobLog (logger,
                    messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.NO_POLICIES_TO_CLEANUP));
        } else {
            LogUtil.jobLog (logger, messageSource.getMessage (XSBEnv.getLogLocale (),
                    LogMessages.NUMBER_POLICIES_TO_CLEANUP, new Object[] { policies.size () }));
        }
        totalPolicies = policies.size ();
    }
}
