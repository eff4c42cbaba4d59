/*
 * Runs the maintenance task lifecycle for CAL. beforeExecution stores the task context, tags the
 * step executor type, logs the task start and reports RUNNING. afterExecution turns the final
 * status into an ExecutionResult and a SummaryTaskInfo, records that summary on the job session
 * and logs the task end. stop and cancel only set flags and status on the stored context, and
 * afterExecution reads those flags to pick the final outcome. The bean is prototype-scoped, so
 * Spring builds a new instance, with its own stored context, for each lookup.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.maintenance;

import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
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
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Maintenance task for CAL.
 */
@Component("appMaintenanceTaskExecutorCal")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class MaintenanceTaskExecutor implements TaskExecutor{
	
	// Task context
	private TaskContext taskContext;
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceTaskExecutor.class);
	// Message source
	@Autowired private EnumMessageSource messageSource;
	
	
	// get task context
	public TaskContext getTaskContext () {
		return taskContext;
	}
	
	@Override
	public void stop(Map<String, Object> params) {
		// Logs a stop request but marks the job as cancel-requested; afterExecution turns that
		// flag into a FAILED status with CANCELLED results.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_STOP_REQUEST.toString());
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
		
	}

	@Override
	public void cancel(Map<String, Object> params) {
		// Marks the job as stop-requested and fails the task status at once; afterExecution then
		// reports CANCELLED. Both stop and cancel need beforeExecution to have stored the context
		// first.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.JOB_CANCEL_REQUEST.toString());
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
		JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
	}

	@Override
	public void customAction(String action, Map<String, Object> params) {}
	
	@Override
	public ExecutionResult beforeExecution(TaskContext context) {
		// stop, cancel and afterExecution all read this field, so calling any of them before
		// beforeExecution leaves them working on null.
		this.taskContext = context;
		// Set executor
		taskContext.setStepExecutorType("APPLICATION_PROTECTION_CAL_MAINTENANCE_CHUNK");
		// Log summary
		CommonJobLogs.jobLogStartMaintTask(
				logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
		// RUNNING only reports that the task has started; the final status comes from
		// afterExecution.
		ExecutionResult result = new ExecutionResult();
		result.setResults(XSBStatus.RUNNING.toString());		
		return result;
	}
	
	/**
	 * After execution
	 * 
	 * @param status current status
	 * @return execution result
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status is reported as UNKNOWN, so the toString calls and the summary below never
		// see null.
		status = (status == null) ? XSBStatus.UNKNOWN : status;

		ExecutionResult result = new ExecutionResult();

		// summary
		SummaryTaskInfo sti = new SummaryTaskInfo(
				taskContext.getTaskId(), 
				taskContext.getParameters().getTaskType());
		
		// at this point we know that the task execution ended.
		// the status that was provided in the parameter has taken
		//  error or other issue into consideration. 
		result.setStatus(status);
		// Default outcome: result and summary take the given status. The checks below may override
		// it in turn, and the cleanup status is applied last.
		result.setResults(status.toString());
		sti.setExecutionResult(status);

		// Add task info to list
		try {
			// A failure to record the summary is only logged as a warning and leaves the result
			// unchanged.
			taskContext.getJobsessionContext().addPropertyToList(
					"SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			LogUtil.jobLog(
					logger, LogUtil.LogType.WARN, null,
					LogMessages.SUMMARYTASKINFO_UPDATE.toString(),
					this.getClass().getName(), e.getLocalizedMessage());
		}
		
		// check if we need to stop
		if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			// A stop request is checked before a cancel request and wins over it: summary and
			// result become CANCELLED, while the task status stored in the context is set to
			// FAILED.
			sti.setExecutionResult(XSBStatus.CANCELLED);
			result.setStatus(XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(taskContext, XSBStatus.FAILED);
			result.setResults(XSBStatus.CANCELLED.toString());
			} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			// A cancel request gives a FAILED status but CANCELLED results text and summary.
			result.setStatus(XSBStatus.FAILED);
			result.setResults(XSBStatus.CANCELLED);
			sti.setExecutionResult(XSBStatus.CANCELLED);
		}		
		
		// check if the cleanup was not successful.
		Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
		// A cleanup status stored as an XSBStatus overrides everything above, including a stop or
		// cancel. For example, a stop request followed by a CLEANUP_TASK_STATUS of FAILED yields
		// status, results and summary of FAILED. A value of any other type in the property is
		// ignored.
		if ((objStatus != null) && (objStatus instanceof XSBStatus)) {
			result.setStatus((XSBStatus) objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		}
		
		// Log summary
		CommonJobLogs.jobLogEndMaintTask(logger, sti);
		return result;
	}
}
