/*
 * Prepares a job task for one of two step types, chosen by the task type given at construction: a
 * pre/post snapshot script chunk or the application protection chunk. beforeExecution must run
 * first, because it stores the task context that every other method reads. For the protection type
 * it also creates the summary info used for the start-of-task job log and for the final status.
 * stop, cancel and customAction act on that shared context, and afterExecution turns the step's
 * status into the task result along the same two branches.
 */
package com.seldevel.ecx.serviceprovider.protection.application.protection;

import com.seldevel.ecx.serviceprovider.protection.application.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.sql.PhysicalProtectionHandler;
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

/**
 * This Task executor is used to prepare tasks required for pre/post snapshot script execution and application protection.
 *  If the task type is PRE_AND_POST_SNAP_TASK, the pre/post snapshot chunk is used.
 */

@Component("appProtectProtectionTaskExecutorBean")
@Scope("prototype")
public class ProtectionTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);
	/**
	 * Set only in beforeExecution; the other methods dereference it, so calling any of them first
	 * throws NullPointerException.
	 */
	private TaskContext taskContext;
	/**
	 * Stays null for PRE_AND_POST_SNAP_TASK, because only the other branch creates it and only the
	 * other branch of afterExecution reads it.
	 */
	private SummaryTaskInfo sti;
	private final String taskType;

	@Autowired
	private EnumMessageSource messageSource;

	public ProtectionTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {

		this.taskContext = taskContext;
		
		// The comparison ignores case, so "pre_and_post_snap_task" also selects the snapshot chunk
		// and skips the start-of-task job log.
		if (taskType.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) { // Type of pre and post snapshot tasks
			taskContext.setStepExecutorType("PRE_AND_POST_SNAP_CHUNK");
		} else{
			sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());//consolidated job logs
			CommonJobLogs.jobLogStartTask(logger, sti);
			taskContext.setStepExecutorType("APPLICATION_PROTECTION_PROTECTION_CHUNK");
		}

		return new ExecutionResult();
	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {

		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_CANCEL_REQUEST));
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
		logger.info("Custom action is invoked");
		// actionName and params are ignored: any custom action starts volume snapshots
		// asynchronously, but only when the job session holds a PhysicalProtectionHandler under
		// this key; otherwise nothing happens.
		Object objHandler = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
		if (objHandler != null && objHandler instanceof PhysicalProtectionHandler) {
			PhysicalProtectionHandler physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;
			physicalProtectionHandler.startVolumeSnapshotsAsync();
		}
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		if (taskType.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) {
			// A missing status becomes UNKNOWN, and the mere presence of SKIP_JOB_POSTSCRIPT,
			// whatever its value, overrides the status with FAILED.
			status = (status == null) ? XSBStatus.UNKNOWN : status;
			if (taskContext.getJobsessionContext().getProperty("SKIP_JOB_POSTSCRIPT") != null)
				status = XSBStatus.FAILED;

			ExecutionResult result = new ExecutionResult();
			result.setStatus(status);
			// The results text is just the status name, for example FAILED when the postscript was
			// skipped.
			result.setResults(result.getStatus().toString());

			return result;

		} else {
			//When it is a security scan, reset the stop request before setting the execution status.
			Object isSecurityScan = taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_IS_SECURITY_SCAN");
			// Only a Boolean true counts; a String "true" or any other value leaves the stop
			// request in place.
			if (isSecurityScan != null &&
					isSecurityScan instanceof Boolean &&
					(Boolean) isSecurityScan == true) {
			    JobAndTaskContextUtils.resetJobStopRequest(taskContext);
			}

			return Utils.setExecutionStatus(status, sti, taskContext);
		}
	}

}
