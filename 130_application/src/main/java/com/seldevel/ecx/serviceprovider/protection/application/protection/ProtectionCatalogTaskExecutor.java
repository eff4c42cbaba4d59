/*
 * Task executor for the catalog task. It logs the task start, sets the catalog chunk as the next
 * step type, and on finish turns the final status into an execution result. Stop and cancel
 * requests both log a message and set the job's stop-request flag.
 */
package com.seldevel.ecx.serviceprovider.protection.application.protection;

import com.seldevel.ecx.serviceprovider.protection.application.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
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

@Component("appProtectCatalogTaskExecutorBean")
@Scope("prototype")
public class ProtectionCatalogTaskExecutor implements TaskExecutor {

	private TaskContext taskContext;
	/**
	 * Created in beforeExecution and used again in afterExecution for the task summary, so
	 * afterExecution relies on beforeExecution having run.
	 */
	private SummaryTaskInfo sti;

	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		CommonJobLogs.jobLogStartTask(logger, sti);
		// Tells the framework which step executor type to run for this task.
		taskContext.setStepExecutorType("APPLICATION_PROTECTION_SQL_CATALOG_CHUNK");
		return new ExecutionResult();
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_CANCEL_REQUEST));
		// Cancel sets the same stop-request flag as stop; only the logged message differs.
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params)	{
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status)	{
		Object isSecurityScan = taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_IS_SECURITY_SCAN");
		// For a security scan the stop request is reset before the result is built; any other
		// value, including a non-Boolean one, leaves it set.
		if (isSecurityScan != null) {
			if (isSecurityScan instanceof Boolean && (Boolean) isSecurityScan) {
				JobAndTaskContextUtils.resetJobStopRequest(taskContext);
			}
		}
		return Utils.setExecutionStatus(status, sti, taskContext);
	}
}
