/*
 * Runs the task level of IBM SVC protection jobs. Before execution it turns the task type into the
 * step (chunk) executor type. After execution it turns the SummaryTaskInfo kept in the task
 * context into a final status and result text. stop and cancel only log and set a flag in the
 * context, and afterExecution reads those flags later. Each instance keeps taskContext and the
 * failure and partial messages between calls, so beforeExecution must run before any other method
 * that uses the context.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives a new instance on each getBean call, with the task type passed as the
 * constructor argument.
 */
@Component("ibmSvcTaskExecutor")
@Scope("prototype")
public class ProtectionTaskExecutor implements TaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);

    @Autowired
    private EnumMessageSource messageSource;

    private final String taskType;

    private TaskContext taskContext;

    /**
     * Filled only as a side effect of isTaskFailed and isTaskPartial, and null until one of them
     * finds a match.
     */
    private String failedMessage;
    private String partialMessage;

    /**
     * Constructor
     * 
     * @param taskType
     *        Task type
     */
    public ProtectionTaskExecutor(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;

        ExecutionResult result = new ExecutionResult();

        // An unlisted task type leaves the step executor type unset and still returns an empty
        // result. The literals below must match the constant values exactly.
        if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_RESOLVE);
        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE_20)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_RESOLVE_20);
        } else if (taskType.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) {
            taskContext.setStepExecutorType("PRE_AND_POST_SNAP_CHUNK");
        } else if (taskType.equalsIgnoreCase("IBM_SVC_FLASHCOPY_TASK")) {
            taskContext.setStepExecutorType("IBM_SVC_FLASHCOPY_CHUNK");
        } else if (taskType.equalsIgnoreCase("IBM_SVC_SAFEGUARD_TASK")) {
            taskContext.setStepExecutorType("IBM_SVC_SAFEGURAD_CHUNK");
        } else if (taskType.equalsIgnoreCase("IBM_SVC_FLASHCOPY_CONDENSE_TASK")) {
            taskContext.setStepExecutorType("IBM_SVC_CATALOGCONDENSE_CHUNK");
        } else if (taskType.equalsIgnoreCase("IBM_SVC_REPLICATION_TASK")) {
            taskContext.setStepExecutorType("IBM_SVC_REPLICATION_CHUNK");
        } else if (taskType.equalsIgnoreCase("IBM_SVC_REPLICATION_TASK_CG")) {
            taskContext.setStepExecutorType("IBM_SVC_REPLICATION_CHUNK_CG");
        } else if (taskType.equalsIgnoreCase("IBM_SVC_MAINTENANCE_TASK")) {
            taskContext.setStepExecutorType("IBM_SVC_MAINTENANCE_CHUNK");
            // Only the maintenance task registers a SummaryTaskInfo here. For any other type,
            // afterExecution returns an empty result unless a summary is already present in the
            // context.
            JobAndTaskContextUtils.addSummaryTaskInfo(taskContext,
                    new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType()));
        }
        return result;
    }

    @Override
    public TaskContext getTaskContext() {
        return taskContext;
    }

    @Override
    public void stop(Map<String, Object> taskOutput) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
        // stop sets the cancel flag, which afterExecution reports as STOPPED. cancel sets the stop
        // flag, which it reports as CANCELLED.
        JobAndTaskContextUtils.setJobCancelRequested(taskContext);
    }

    /**
     * Set resolve task status
     * 
     * @param status
     *        XSBStatus
     * @return ExecutionResult
     */
    private ExecutionResult setResolveTaskStatus(XSBStatus status) {
        // Example: with status COMPLETED and one failed object "v1", the result is PARTIAL with
        // text "v1"; any other incoming status gives FAILED. With no failures it copies the
        // summary status, which afterExecution may already have set to CANCELLED or STOPPED.
        ExecutionResult execResult = new ExecutionResult();

        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if (isTaskFailed()) {
            if (status == XSBStatus.COMPLETED) {
                execResult.setStatus(XSBStatus.PARTIAL);
                execResult.setResults(failedMessage);
                summary.setExecutionResult(XSBStatus.PARTIAL);
            } else {
                execResult.setStatus(XSBStatus.FAILED);
                execResult.setResults(failedMessage);
                summary.setExecutionResult(XSBStatus.FAILED);
            }
        } else {
            execResult.setStatus(summary.getExecutionResult());
        }
        return execResult;
    }

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        ExecutionResult execResult = new ExecutionResult();

        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        // Without a summary, neither the flags nor the failures are looked at.
        if (summary == null) {
            return execResult;
        }

        // The stop flag is checked first, so when both flags are set the result is CANCELLED.
        if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
            summary.setExecutionResult(XSBStatus.CANCELLED);
            execResult.setStatus(XSBStatus.CANCELLED);
            execResult.setResults(XSBStatus.CANCELLED.toString());
        } else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            summary.setExecutionResult(XSBStatus.STOPPED);
            execResult.setStatus(XSBStatus.STOPPED);
        }

        if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            // Resolve tasks return a fresh result, so the CANCELLED text set above is dropped,
            // although the summary keeps the flag status.
            return setResolveTaskStatus(status);
        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_SAFEGUARD)
                && isTaskFailed() && isConsistencyGroupEnabled()) {
            // With consistency groups enabled, a failed safeguard task ends FAILED instead of the
            // PARTIAL given below.
            execResult.setStatus(XSBStatus.FAILED);
            execResult.setResults(failedMessage);
            summary.setExecutionResult(XSBStatus.FAILED);
            return execResult;
        }

        // Any failed or partial object turns the outcome into PARTIAL, overwriting a CANCELLED or
        // STOPPED status set above. Failure text wins over partial text, and isTaskFailed is
        // called again to rebuild it.
        if (isTaskFailed() || isTaskPartial()) {
            execResult.setStatus(XSBStatus.PARTIAL);
            execResult.setResults(isTaskFailed() ? failedMessage : partialMessage);
            summary.setExecutionResult(XSBStatus.PARTIAL);
        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
            Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");

            // The summary first takes the incoming status, or UNKNOWN if it is null. A
            // CLEANUP_TASK_STATUS property holding an XSBStatus then overrides both results.
            // Without that property, execResult keeps only a status set by the flags, if any.
            summary.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);

            if (objStatus != null && objStatus instanceof XSBStatus) {
                execResult.setStatus((XSBStatus) objStatus);
                summary.setExecutionResult(execResult.getStatus());
            }
        } else {
            if (summary != null) {
                // summary cannot be null here because of the early return, so this copies its
                // status, including a CANCELLED or STOPPED set above.
                execResult.setStatus(summary.getExecutionResult());
            }
        }
        return execResult;
    }

    /**
     * Check if consistency group is enabled in policy object
     * 
     * @return boolean
     */
    private boolean isConsistencyGroupEnabled() {
        EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
        Object spec = policy.getSpec();
        if (spec != null) {
            // Reads spec.option.createconsistencygroup from the policy snapshot. A spec that is
            // not a Map, or a flag that is not a Boolean, throws ClassCastException.
            Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get("option");
            Boolean cc = (options == null) ? null : (Boolean) options.get("createconsistencygroup");
            if (cc != null) {
                return cc;
            }
        }
        // A missing spec, option map or flag counts as disabled.
        return false;
    }

    /**
     * Check whether task failed
     * 
     * @return boolean
     */
    boolean isTaskFailed() {
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if (summary == null) {
            return false;
        }

        List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo();
        // Stops at the first info with failed objects. The message joins that info's failed values
        // with commas, so "volA" and "volB" give "volA,volB", and it is cut to 256 characters with
        // a trailing "...".
        for (SummaryTaskInfo.AdditionalInfo info : infos) {
            if (info.getFailedObjects().size() > 0) {
                failedMessage = StringUtils.join(info.getFailedObjects().values().iterator(), ",");
                failedMessage = StringUtils.abbreviate(failedMessage, 256);
                return true;
            }
        }
        return false;
    }

    /**
     * Check if any task is partially successful
     * 
     * @return boolean
     */
    boolean isTaskPartial() {
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if (summary == null) {
            return false;
        }
        List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo();
        for (SummaryTaskInfo.AdditionalInfo info : infos) {
            if (info.getPartiallySuccessfulObjects().size() > 0) {
                // Only the first info with partially successful objects is used, and this text is
                // not shortened.
                partialMessage = StringUtils.join(info.getPartiallySuccessfulObjects().values().iterator(), ",");
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel(Map<String, Object> taskOutput) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
        JobAndTaskContextUtils.setJobStopRequested(taskContext);
    }

    @Override
    public void customAction(String actionName, Map<String, Object> taskOutput) {
        // Add custom action handler, if needed
    }
}
