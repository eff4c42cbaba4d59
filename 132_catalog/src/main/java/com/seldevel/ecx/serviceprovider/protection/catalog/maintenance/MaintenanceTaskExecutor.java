/*
 * Runs at task level around the catalog-protection maintenance chunk step. beforeExecution stores
 * the context, names the chunk step to run, logs the task start and reports RUNNING. stop and
 * cancel only set flags on the shared context, which the chunk executor's next() checks for cancel
 * requests. afterExecution builds the final result and a summary entry. The status the cleanup
 * wrote into CLEANUP_TASK_STATUS takes precedence over both the incoming status and any stop or
 * cancel outcome.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.maintenance;

import com.seldevel.ecx.serviceprovider.protection.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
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

@Component("catalogProtectionMaintenanceTaskExecutor")
@Scope(value = "prototype")
public class MaintenanceTaskExecutor implements TaskExecutor {

	private TaskContext taskContext;

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceTaskExecutor.class);

	@Autowired
	private EnumMessageSource messageSource;

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		// This step executor type selects the chunk executor that does the actual policy cleanup.
		taskContext.setStepExecutorType("CATALOG_PROTECTION_MAINTENANCE_CHUNK");

		CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
		ExecutionResult result = new ExecutionResult();
		result.setResults(XSBStatus.RUNNING.toString());
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_STOP_REQUEST.toString());
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_CANCEL_REQUEST.toString());
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status is replaced with UNKNOWN so that the toString() calls below do not fail.
		status = (status == null) ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		SummaryTaskInfo sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		result.setStatus(status);
		result.setResults(status.toString());
		sti.setExecutionResult(status);
		try {
			// If adding the summary entry fails, the error is only logged and the task result is
			// still returned.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn(this.getClass().getName() + " SummaryTaskInfo update failed: " + e.getLocalizedMessage());
		}

		// The stop-requested flag is checked first and maps to CANCELLED; only when it is not set
		// does a cancel request map to STOPPED.
		if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			sti.setExecutionResult(XSBStatus.CANCELLED);
			result.setStatus(XSBStatus.CANCELLED);
			result.setResults(XSBStatus.CANCELLED.toString());
		} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			LogUtil.jobLog(logger, "Cancel received for catalog backup Maintenance");
			result.setStatus(XSBStatus.STOPPED);
			result.setResults(XSBStatus.STOPPED.toString());
			sti.setExecutionResult(XSBStatus.STOPPED);
		}
		Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
		// Example: a run that was stopped but where the cleanup set PARTIAL reports PARTIAL. The
		// instanceof check also rules out null.
		if (objStatus != null && objStatus instanceof XSBStatus) {
			result.setStatus((XSBStatus) objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		}
		CommonJobLogs.jobLogEndMaintTask(logger, sti);
		return result;
	}
}
