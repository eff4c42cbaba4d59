/*
 * Runs one EMC VNX protection task as a prototype-scoped Spring bean, built with a fixed task
 * type. beforeExecution must come first: it stores the TaskContext that every later method reads,
 * and it picks the chunk type for that task type. stop only raises a cancel flag in the context.
 * afterExecution then reads that flag and the context's SummaryTaskInfo to produce the final
 * status. isTaskFailed and isTaskPartial scan the summary for failed or partially successful
 * objects and, as a side effect, store a comma-joined message that the status methods copy into
 * the result.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx;

import com.seldevel.ecx.serviceprovider.protection.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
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
 * Task executor for EMC VNX protection providers.
 *
 */

@Component("emcVNXTaskExecutor")
@Scope("prototype")
public class ProtectionTaskExecutor implements TaskExecutor {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);

    /**
     * Used only by stop, to log the stop request in the XSB log locale.
     */
    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Fixed at construction; every branch compares it with equalsIgnoreCase, so a type outside the
     * four known ones gets no chunk type and no special status handling.
     */
    private final String taskType;

    /**
     * Null until beforeExecution runs; stop, afterExecution and both inspection methods all read
     * it.
     */
    private TaskContext taskContext;
    /**
     * Neither message is set directly; isTaskFailed and isTaskPartial fill them, so they hold the
     * text from the most recent successful check.
     */
    private String failedMessage;
    private String partialMessage;

    /**
     * Constructor
     * 
     * @param taskType
     *            - task type of the protection task
     */
    public ProtectionTaskExecutor(String taskType) {
        // The factory passes this value as the constructor argument when it asks Spring for a new
        // prototype instance.
        this.taskType = taskType;
    }

    /**
     * Prepare task for execution
     * 
     * @param taskContext
     *            - context information based on the task
     * @return
     */
    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        ExecutionResult result = new ExecutionResult();
        if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_RESOLVE);
        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_SNAPSHOT)) {
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_SNAPSHOT);

        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_REPLICATION)) {

            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_REPLICATION);

        } else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
            // The maintenance branch is the only one that registers a SummaryTaskInfo here, built
            // from the task id and the parameters' task type. afterExecution returns an empty
            // result when no summary can be found.
            taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
            // add summary task information

            JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, new SummaryTaskInfo(taskContext.getTaskId(),
                    taskContext.getParameters().getTaskType()));
        }
        // The returned result is always an empty ExecutionResult; the work here is the side
        // effects on the context.
        return result;
    }

    /**
     * Return the task context
     * 
     * @return task context of this task
     */
    public TaskContext getTaskContext() {
        return taskContext;
    }

    /**
     * Terminate the task
     * 
     * @params contains parameters that can be used to better process the stop request
     */
    @Override
    public void stop(Map<String, Object> params) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
        // afterExecution detects this flag through isJobCancelRequested and marks both the summary
        // and the result STOPPED.
        JobAndTaskContextUtils.setJobCancelRequested(taskContext);

    }

    /**
     * Populates the ExecutionResult for Resolve task (there is some special logic required)
     * 
     * @param status
     * @return
     */
    private ExecutionResult setResolveTaskStatus(XSBStatus status) {
        // Builds a fresh result, so a STOPPED status set earlier in afterExecution is dropped
        // unless it comes back through the summary. With failed objects, a framework COMPLETED
        // becomes PARTIAL and any other status becomes FAILED. For example, COMPLETED with one
        // failed object "vol1" gives PARTIAL with results "vol1". With no failed objects, the
        // status is copied from the summary, which reads STOPPED after a stop request.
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

    /**
     * Determine the final result of the task
     * 
     * @param status
     */
    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        ExecutionResult execResult = new ExecutionResult();
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        // With no summary there is nothing to judge, so the result carries no status.
        if (summary == null) {
            return execResult;
        }

        // This STOPPED can be replaced below: the partial branch sets PARTIAL, a cleanup status
        // overrides it for maintenance, and the last branch copies the summary's status, which is
        // now STOPPED.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            summary.setExecutionResult(XSBStatus.STOPPED);
            execResult.setStatus(XSBStatus.STOPPED);
        }

        if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
            // special processing
            return setResolveTaskStatus(status);

        } else if (isTaskFailed() || isTaskPartial()) {
            execResult.setStatus(XSBStatus.PARTIAL);
            execResult.setResults(isTaskFailed() ? failedMessage : partialMessage);
            summary.setExecutionResult(XSBStatus.PARTIAL);

        }
        // for maintenance task, check if the cleanup task was successful or not
        else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {

            // The summary first takes the framework status, or UNKNOWN when that is null. It is
            // then replaced by the cleanup status if the context property holds an XSBStatus.
            Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
            summary.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);

            if (objStatus != null && objStatus instanceof XSBStatus) {
                execResult.setStatus((XSBStatus) objStatus);
                summary.setExecutionResult(execResult.getStatus());
            }
        } else if (summary != null) {
            execResult.setStatus(summary.getExecutionResult());

        }

        return execResult;
    }

    /**
     * Inspect the SummaryTaskInfo to determine whether or not the task failed
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    boolean isTaskFailed() {
        // Returns true at the first AdditionalInfo with any failed objects. It joins that info's
        // map values with commas, for example "a,b", and abbreviates the result to at most 256
        // characters with a trailing ellipsis. Later infos are not examined.
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if (summary != null) {
            List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo();
            for (SummaryTaskInfo.AdditionalInfo info : infos) {
                if (info.getFailedObjects().size() > 0) {
                    failedMessage = StringUtils.join(info.getFailedObjects().values().iterator(), ",");
                    failedMessage = StringUtils.abbreviate(failedMessage, 256);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Inspect the SummaryTaskInfo to determine whether or not the task partially succeeded
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    boolean isTaskPartial() {
        // Works like isTaskFailed but looks at partially successful objects and does not shorten
        // the joined message.
        SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        if (summary != null) {
            List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo();
            for (SummaryTaskInfo.AdditionalInfo info : infos) {
                if (info.getPartiallySuccessfulObjects().size() > 0) {
                    partialMessage = StringUtils.join(info.getPartiallySuccessfulObjects().values().iterator(), ",");
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Unimplemented Methods.
     * 
     * @param actionName
     * @param params
     */
    public void customAction(String actionName, Map<String, Object> params) {

    }

    /**
     * Left empty; cancellation reaches this task only through stop, which sets the flag that
     * afterExecution reads.
     */
    public void cancel(Map<String, Object> params) {

    }

}
