/*
 * Drives the resolve step of an application catalog job and reports how it ended. beforeExecution
 * keeps the context, starts a SummaryTaskInfo for this task, sets the step executor type and logs
 * the start with the node count. stop and cancel only set flags on the task context.
 * afterExecution then builds the final result, records the summary in the job session and changes
 * the status to STOPPED when a cancel was requested.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal.resolve;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.SourceNodeUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appCatalogCalResolveTaskExecutorBean")
@Scope("prototype")
public class ApplicationCatalogResolveTaskExecutor implements TaskExecutor {
  private static final Logger logger = LoggerFactory
      .getLogger(ApplicationCatalogResolveTaskExecutor.class);
  private TaskContext taskContext;
  /**
   * Summary for this task, created in beforeExecution and completed in afterExecution, so
   * afterExecution depends on beforeExecution having run first.
   */
  private SummaryTaskInfo sti;

  @Autowired
  private EnumMessageSource messageSource;

  @Override
  public ExecutionResult beforeExecution(TaskContext taskContext) {
    this.taskContext = taskContext;
    this.sti = new SummaryTaskInfo(taskContext.getTaskId(),
        taskContext.getParameters().getTaskType());

    // Sets, by its type string, which step executor handles the chunk phase of this task.
    taskContext.setStepExecutorType("APPLICATION_CATALOG_CAL_RESOLVE_CHUNK");

    CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(),
        taskContext.getTaskId(),
        SourceNodeUtils.getNumberOfNodes(taskContext));
    ExecutionResult result = new ExecutionResult();
    result.setResults("Started");
    return result;
  }

  @Override
  public TaskContext getTaskContext() {
    return this.taskContext;
  }

  @Override
  public void stop(Map<String, Object> params) {
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_STOP_REQUEST.toString());
    // Only the stop flag is set here; afterExecution checks the cancel flag alone, so a stop does
    // not by itself turn the result into STOPPED.
    JobAndTaskContextUtils.setJobStopRequested(taskContext);
  }

  @Override
  public void cancel(Map<String, Object> params) {
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_CANCEL_REQUEST.toString());
    JobAndTaskContextUtils.setJobCancelRequested(taskContext);
  }

  @Override
  public void customAction(String actionName, Map<String, Object> params) {
    // do nothing
  }

  @Override
  public ExecutionResult afterExecution(XSBStatus status) {
    // A null status is treated as UNKNOWN, so the toString calls below always have a value.
    status = status == null ? XSBStatus.UNKNOWN : status;
    ExecutionResult result = new ExecutionResult();
    result.setStatus(status);
    result.setResults(status.toString());
    sti.setExecutionResult(status);
    // A failure to record the summary is logged as a warning and leaves the result unchanged.
    try {
      taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
    } catch (Exception e) {
      logger.warn(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SUMMARYTASKINFO_UPDATE, getClass().getName(), e.getLocalizedMessage()));
    }
    // A cancel overrides whatever status came in, for both the result and the summary; the summary
    // is changed after it has already been added to the session list.
    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
      sti.setExecutionResult(XSBStatus.STOPPED);
      result.setStatus(XSBStatus.STOPPED);
      result.setResults(result.getStatus().toString());
    }
    CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
    return result;
  }

}
