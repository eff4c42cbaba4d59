/*
 * Runs the start and end bookkeeping for a catalog recovery task. beforeExecution stores the task
 * context, builds a SummaryTaskInfo from the task id and type, logs the task start and sets the
 * step executor type. afterExecution turns the framework status into an ExecutionResult and
 * appends the summary to the job session. A stop request, a cancel request or the
 * TASK_COMPLETION_STATUS context property can then replace that status before the task end is
 * logged. beforeExecution must run first on the same instance, since afterExecution reads the
 * taskContext and sti fields it sets.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog.protection;

import com.seldevel.ecx.serviceprovider.recovery.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogRecoveryTaskExecutor")
@Scope(value = "prototype")
public class ProtectionTaskExecutor implements TaskExecutor {

    private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);
    private TaskContext taskContext;
    /**
     * Created in beforeExecution and updated with each later status, so it is null until
     * beforeExecution has run.
     */
    private SummaryTaskInfo sti;

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        sti = new SummaryTaskInfo(taskContext.getTaskId(),taskContext.getParameters().getTaskType());
        CommonJobLogs.jobLogStartTask(logger, sti);
        taskContext.setStepExecutorType("CATALOG_RECOVERY__CHUNK");
        return new ExecutionResult();
    }

    @Override
    public TaskContext getTaskContext() {
        return this.taskContext;
    }

    @Override
    public void stop(Map<String, Object> params) {

    }

    @Override
    public void cancel(Map<String, Object> params) {

    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {

    }

    /**
     * Sets the result status to STOPPED or CANCELLED when requested, otherwise to the task's completion status.
     */
    private static void setStatus(ExecutionResult result, TaskContext taskContext, SummaryTaskInfo sti) {
        // Stop is tested before cancel, so a job with both requests ends as STOPPED.
        if(JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
            setStatusAndResults(result, XSBStatus.STOPPED, sti);
        } else if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            setStatusAndResults(result, XSBStatus.CANCELLED, sti);
        } else {
            // Used only when neither request is pending; if the property is missing or is not an
            // XSBStatus, the status from afterExecution stays.
            setStatusAndResults(result,  taskContext.getProperty("TASK_COMPLETION_STATUS"), sti);
        }
    }
    /**
     * Common method to set result, status and SummaryTaskInfo details based on objStatus
     */
    private static void setStatusAndResults(ExecutionResult result, Object objStatus, SummaryTaskInfo sti) {
        // Any value that is not an XSBStatus, null included, is ignored and leaves both result and
        // sti unchanged.
        if(objStatus instanceof  XSBStatus) {
            result.setStatus((XSBStatus)objStatus);
            result.setResults(result.getStatus().toString());
            sti.setExecutionResult(result.getStatus());
        }
    }
    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        // A null status becomes UNKNOWN, so the toString call below cannot fail on null.
        status = status == null ? XSBStatus.UNKNOWN : status;
        ExecutionResult result = new ExecutionResult();
        result.setStatus(status);
        result.setResults(result.getStatus().toString());
        sti.setExecutionResult(result.getStatus());

        try {
            // A failure here is only logged as a warning, so the task still returns a result.
            this.taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SUMMARYTASKINFO_UPDATE,
                    new Object[]{e.getLocalizedMessage()});
        }
        // Runs after the summary is added and may replace the status set above; for example, a
        // stop request turns any passed status into STOPPED.
        setStatus(result, taskContext, sti);
        CommonJobLogs.jobLogEndTask(logger, sti);

        return result;
    }


}
