/*
 * Brackets the policy resolution step of catalog recovery. beforeExecution stores the task
 * context, creates the SummaryTaskInfo, sets the resolve chunk step executor type and logs the
 * start with the node count from PolicyUtils. afterExecution maps the final status into an
 * ExecutionResult, appends the summary to the job session and logs the end of resolution.
 * beforeExecution must run first, since afterExecution dereferences the fields it sets.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog.resolve;

import com.seldevel.ecx.serviceprovider.recovery.catalog.PolicyUtils;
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

@Component("catalogRecoveryResolveTaskExecutor")
@Scope(value = "prototype")
public class ResolveTaskExecutor implements TaskExecutor{

    private TaskContext taskContext;
    /**
     * Null until beforeExecution; afterExecution writes the status into it both before and after
     * adding it to the job session.
     */
    private SummaryTaskInfo sti;
    private static final Logger logger = LoggerFactory.getLogger(ResolveTaskExecutor.class);

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        taskContext.setStepExecutorType("CATALOG_RECOVERY_RESOLVE_CHUNK");
        CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), PolicyUtils.getNumberOfNodes(taskContext));
        ExecutionResult result = new ExecutionResult();
        // The start result carries only the text Started and no status.
        result.setResults("Started");
        return result;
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

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        // A null status becomes UNKNOWN, so toString and the summary get a value.
        status = status == null ? XSBStatus.UNKNOWN : status;
        ExecutionResult result = new ExecutionResult();
        result.setStatus(status);
        result.setResults(status.toString());
        sti.setExecutionResult(status);

        try {
            // Any exception is logged as a warning and swallowed, so the cancel check and the end
            // log still run.
            this.taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SUMMARYTASKINFO_UPDATE,
                    new Object[]{this.getClass().getName(), e.getLocalizedMessage()});
        }

        // A cancel request is reported as STOPPED in both sti and the result.
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            sti.setExecutionResult(XSBStatus.STOPPED);
            result.setStatus(XSBStatus.STOPPED);
            result.setResults(result.getStatus().toString());
        }
        // Only a cancel request is checked here; a stop request leaves the passed status in place.
        CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
        return result;
    }


}
