/*
 * Drives a protection task's lifecycle for the framework. beforeExecution saves the context,
 * creates the task summary and records the chunk step executor type. afterExecution turns the
 * final status into a result through Utils.setExecutionStatus using that summary, and cancel
 * copies request details into the job session before flagging cancellation. Every method that
 * touches taskContext or sti relies on beforeExecution having run first, and stop only logs.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.protection;

import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectProtectionTaskExecutorCal")
@Scope("prototype")
public class ProtectionTaskExecutor implements TaskExecutor {
  private static final Logger logger =
    LoggerFactory.getLogger(ProtectionTaskExecutor.class);

  private TaskContext taskContext;
  private SummaryTaskInfo sti;

  @Autowired
  private EnumMessageSource messageSource;

  @Override
  public ExecutionResult beforeExecution(TaskContext taskContext) {
    this.taskContext = taskContext;
    // Built from the task id and type so afterExecution can report status against this task.
    sti = new SummaryTaskInfo(taskContext.getTaskId(),
      taskContext.getParameters().getTaskType());
    taskContext.setStepExecutorType("APPLICATION_PROTECTION_CAL_PROTECTION_CHUNK");
    return new ExecutionResult();
  }

  @Override
  public TaskContext getTaskContext() {
    return taskContext;
  }

  @Override
  public void stop(Map<String, Object> params) {
    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
    		LogMessages.STOP_REQUESTED_APPLICATION_BACKUP));

  }

  @Override
  public void cancel(Map<String, Object> params) {
    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
    		LogMessages.CANCEL_REQUESTED_APPLICATION_BACKUP));
    // Each parameter is copied only when its key is present, so absent keys leave any existing job
    // session property untouched.
    if (params.containsKey("request_username")) {
      taskContext.getJobsessionContext().setProperty("request_username", params.get("request_username"));
    }

    if (params.containsKey("catalogCompletedObjects")) {
      taskContext.getJobsessionContext().setProperty("catalogCompletedObjects", params.get("catalogCompletedObjects"));
    }

    // Flagged after the properties are stored, so they are already in the session when the cancel
    // request is set.
    JobAndTaskContextUtils.setJobCancelRequested(taskContext);
  }

  @Override
  public void customAction(String actionName, Map<String, Object> params) {
  }

  @Override
  public ExecutionResult afterExecution(XSBStatus status) {
    return Utils.setExecutionStatus(status, sti, taskContext, messageSource);
  }
}
