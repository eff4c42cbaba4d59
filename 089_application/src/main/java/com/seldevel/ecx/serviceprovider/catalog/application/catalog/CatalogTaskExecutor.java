/*
 * Runs catalog and maintenance tasks around their chunk steps. beforeExecution stores the context,
 * builds a SummaryTaskInfo and picks the chunk executor type from the task executor type.
 * afterExecution turns the framework status, any stop or cancel request, and a status property
 * left in the context by the chunk step into the ExecutionResult. It also appends the summary to
 * the job session. stop and cancel only set flags in the context, which the chunk executors and
 * setStatus read. beforeExecution must run first, since every other method uses the context,
 * summary and task type it sets.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.catalog;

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

@Component("appCatalogCatalogTaskExecutorBean")
@Scope(value = "prototype")
public class CatalogTaskExecutor implements TaskExecutor {

    private TaskContext taskContext;
    private SummaryTaskInfo sti;
    private static final Logger logger = LoggerFactory.getLogger(CatalogTaskExecutor.class);
    private String taskType;
    @Autowired
    private EnumMessageSource messageSource;

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        // Both methods compare this value with equalsIgnoreCase, so a null executor type would
        // throw at the first comparison.
        taskType = taskContext.getParameters().getTaskExecutorType();
        Long taskId = taskContext.getTaskId();

        sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        // Any other executor type leaves the step executor type unset here and logs no task start.
        if (taskType.equalsIgnoreCase("APPLICATION_CATALOG_CATALOG_TASK")) {
            // Node name is taken for index 0 only.
            sti.setNodeName(CatalogApplicationUtilsImpl.getNodeName(taskContext, 0));
            taskContext.setStepExecutorType("APPLICATION_CATALOG_CATALOG_CHUNK");
            CommonJobLogs.jobLogStartTask(logger, sti);
        } else if (taskType.equalsIgnoreCase("APPLICATION_CATALOG_MAINTENANCE_TASK")) {
            taskContext.setStepExecutorType("APPLICATION_CATALOG_MAINTENANCE_CHUNK");
            CommonJobLogs.jobLogStartMaintTask(logger, taskType, taskId);
        }

        return new ExecutionResult();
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

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
        status = (status == null) ? XSBStatus.UNKNOWN : status;
        ExecutionResult result = new ExecutionResult();
        // Sets the result from the framework status first; the branch below may overwrite it with
        // a stop, cancel or context status.
        setStatusAndResults(result, status);
        try {
            // A failure to record the summary is only logged as a warning and does not change the
            // result.
            taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
        } catch (Exception e) {
            logger.warn("Application TaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());
        }

        // Maintenance tasks report through CLEANUP_TASK_STATUS; every other type uses
        // TASK_COMPLETION_STATUS.
        if (taskType.equalsIgnoreCase("APPLICATION_CATALOG_MAINTENANCE_TASK")) {
            setStatus(result, taskContext.getProperty("CLEANUP_TASK_STATUS"));
            CommonJobLogs.jobLogEndMaintTask(logger, sti);
        } else if (taskType.equalsIgnoreCase("APPLICATION_CATALOG_RESOLVE_TASK")) {
            setStatus(result, taskContext.getProperty("TASK_COMPLETION_STATUS"));
            CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
        } else {
            setStatus(result, taskContext.getProperty("TASK_COMPLETION_STATUS"));
            CommonJobLogs.jobLogEndTask(logger, sti);
        }
        return result;
    }

    /**
     * Precedence is stop, then cancel, then the context property; a job with both flags set
     * reports STOPPED.
     */
    private void setStatus(ExecutionResult result, Object objStatus) {
        if (JobAndTaskContextUtils.isJobStopRequested(this.taskContext)) {
            setStatusAndResults(result, XSBStatus.STOPPED);
        } else if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            setStatusAndResults(result, XSBStatus.CANCELLED);
        } else {
            setStatusAndResults(result, objStatus);
        }
    }

    private void setStatusAndResults(ExecutionResult result, Object objStatus) {
        // Values that are not an XSBStatus, including null, leave the result unchanged. For
        // example, a catalog run that never set TASK_COMPLETION_STATUS keeps the framework status
        // stored at the start of afterExecution.
        if (objStatus instanceof XSBStatus) {
            result.setStatus((XSBStatus) objStatus);
            result.setResults(result.getStatus().toString());
            sti.setExecutionResult(result.getStatus());
        }
    }

}
