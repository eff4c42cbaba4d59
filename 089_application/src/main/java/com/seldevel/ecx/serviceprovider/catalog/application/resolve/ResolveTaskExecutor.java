/*
 * Runs the resolve step that fans out into catalog tasks. beforeExecution stores the context,
 * builds a SummaryTaskInfo and points the step at the resolve chunk executor. It then logs the
 * start with the node count. afterExecution builds the result from the framework status, records
 * the summary in the job session and reports STOPPED when a cancel was requested. stop and cancel
 * only set flags in the shared context.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.resolve;

import com.seldevel.ecx.serviceprovider.catalog.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationUtilsImpl;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appCatalogResolveTaskExecutorBean")
@Scope(value = "prototype")
public class ResolveTaskExecutor implements TaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ResolveTaskExecutor.class);

    private TaskContext taskContext;
    private SummaryTaskInfo sti;
    @Autowired
    private EnumMessageSource messageSource;

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());

        taskContext.setStepExecutorType("APPLICATION_CATALOG_RESOLVE_CHUNK");
        CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(),
                CatalogApplicationUtilsImpl.getNumberOfNodes(taskContext));

        ExecutionResult result = new ExecutionResult();
        // The start result carries the text "Started" and no status.
        result.setResults("Started");
        return result;
    }

    @Override
    public TaskContext getTaskContext() {
        return taskContext;
    }

    @Override
    public void stop(Map<String, Object> map) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
        JobAndTaskContextUtils.setJobStopRequested(taskContext);
    }

    @Override
    public void cancel(Map<String, Object> map) {
        LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_CANCEL_REQUEST));
        JobAndTaskContextUtils.setJobCancelRequested(taskContext);
    }

    @Override
    public void customAction(String s, Map<String, Object> map) {
    }

    /**
     * A null framework status becomes UNKNOWN.
     */
    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        status = (status == null) ? XSBStatus.UNKNOWN : status;
        ExecutionResult result = new ExecutionResult();
        result.setStatus(status);
        result.setResults(status.toString());
        sti.setExecutionResult(status);
        try {
            // A failure here is only logged as a warning; the result is still returned.
            taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch (Exception e) {
            logger.warn(this.getClass().getName() + " SummaryTaskInfo update failed: " + e.getLocalizedMessage());
        }

        // A cancel request is reported as STOPPED, not CANCELLED; a stop request alone leaves the
        // framework status as is.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            sti.setExecutionResult(XSBStatus.STOPPED);
            result.setStatus(XSBStatus.STOPPED);
            result.setResults(result.getStatus().toString());
        }
        CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
        return result;
    }

}
