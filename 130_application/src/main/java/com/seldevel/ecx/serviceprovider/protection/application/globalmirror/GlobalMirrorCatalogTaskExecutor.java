/*
 * Runs the global mirror catalog task. beforeExecution keeps the task context, logs the task start
 * and names the step executor type to run next. stop and cancel set request flags in that context;
 * the chunk executor's wait loops poll the cancel flag every 15 seconds. customAction starts the
 * IBM SVC global mirrors when a physical snapshot handler is stored in the job session context.
 * beforeExecution must run first, since every other method reads taskContext and afterExecution
 * also reads sti.
 */
package com.seldevel.ecx.serviceprovider.protection.application.globalmirror;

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
 * Task Executor for IBMSVC Global Mirror.
 *
 */

@Component("appProtectGlobalMirrorTaskExecutorBean")
@Scope("prototype") 
public class GlobalMirrorCatalogTaskExecutor implements TaskExecutor{
	
	private static final Logger logger = LoggerFactory.getLogger(GlobalMirrorCatalogTaskExecutor.class);
	
	/**
	 * Logs the start of the task and sets the global mirror chunk executor
	 * as the step executor type.
	 */
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		// The summary info built here is kept for the start log and reused by afterExecution to
		// report the final status.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		CommonJobLogs.jobLogStartTask(logger, sti) ;
		taskContext.setStepExecutorType("APPLICATION_PROTECTION_GLOBALMIRROR_CHUNK");
		return new ExecutionResult();
		
	}
	
	
	
	
	

	private TaskContext taskContext;
	@Autowired
	private EnumMessageSource messageSource; 
	private SummaryTaskInfo sti;
	
	/**
	 * Returns the task context associated with this job
	 *
	 * @return the task context
	 */
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_STOP_REQUEST));
		// Only stop sets the cancel-requested flag, which is the one the chunk executor's mirror
		// wait loops test before each sleep.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_CANCEL_REQUEST));
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	/**
	 * Starts the IBM SVC global mirrors through the physical snapshot handler, if one is set.
	 */
	@Override
	public void customAction(String actionName, Map<String, Object> params) {
		logger.info("Custom action is invoked");
		Object objHandler = taskContext.getJobsessionContext().
				getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
		
		// instanceof is false for null, so with no handler, or one of another type, the call only
		// logs, whatever actionName or params hold.
		if( objHandler != null && objHandler instanceof PhysicalProtectionHandler )
		{
			PhysicalProtectionHandler physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;
			physicalProtectionHandler.startIbmSvcGlobalMirrors();
		}
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// Builds the result from the final status, the summary info and the context saved in
		// beforeExecution.
		return Utils.setExecutionStatus(status, sti, taskContext);
	}

}
