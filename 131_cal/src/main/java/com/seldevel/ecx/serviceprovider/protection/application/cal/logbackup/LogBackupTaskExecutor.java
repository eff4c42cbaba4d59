/*
 * Task-level executor for the log backup job. beforeExecution saves the context, builds the
 * summary info for the task and sets the step executor type. afterExecution turns the final status
 * into the result through Utils, using that saved context and summary. stop only writes a log
 * line. cancel copies up to two optional parameters into the job session context and then marks
 * the job as cancel-requested. beforeExecution must run before cancel or afterExecution, because
 * both read the fields it sets.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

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

@Component("appProtectLogBackupTaskExecutorCal")
@Scope("prototype")
public class LogBackupTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(LogBackupTaskExecutor.class);

	private TaskContext taskContext;
	private SummaryTaskInfo sti;
	@Autowired
	private EnumMessageSource messageSource;

	public LogBackupTaskExecutor() {
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		// Built from the task id and task type. afterExecution later reuses it to report the
		// status.
		this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		// This fixed string, stored on the context, chooses the step executor type that the task's
		// steps run under.
		taskContext.setStepExecutorType("APPLICATION_PROTECTION_CAL_LOG_BACKUP_CHUNK");

		return new ExecutionResult();
	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		// No flag or state is changed here, so a stop request does not halt the backup.
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STOP_REQUESTED_APPLICATION_BACKUP));
		return;
	}

	@Override
	public void cancel(Map<String, Object> params) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CANCEL_REQUESTED_APPLICATION_BACKUP));

		// Each key is copied only when the caller sent it. A key that is absent leaves any earlier
		// value in the session context as it was.
		if (params.containsKey("request_username")) {
			taskContext.getJobsessionContext().setProperty("request_username", params.get("request_username"));
		}

		if (params.containsKey("catalogCompletedObjects")) {
			taskContext.getJobsessionContext().setProperty("catalogCompletedObjects", params.get("catalogCompletedObjects"));
		}

		// The cancel flag is set only after the optional properties are stored, so anything that
		// reacts to the flag already sees them.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
		return;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = Utils.setExecutionStatus(status, this.sti, this.taskContext, this.messageSource);
		return result;
	}
}
