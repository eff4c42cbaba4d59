/*
 * Task-level executor for the replication step. beforeExecution keeps the task context, logs the
 * task start through a SummaryTaskInfo and sets the step executor type to the replication chunk
 * type. afterExecution turns the final status into the execution result using that same summary
 * info, and cancel marks the job as cancel-requested in the shared context; stop and customAction
 * do nothing.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.replication;

import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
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

@Component("appProtectReplicationTaskExecutorCal")
@Scope("prototype")
public class ReplicationTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ReplicationTaskExecutor.class);
	
	private TaskContext taskContext;
	private SummaryTaskInfo sti;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Must run first, because cancel and afterExecution use the taskContext and sti fields set
	 * here.
	 */
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());

		CommonJobLogs.jobLogStartTask(logger, sti);
		
		taskContext.setStepExecutorType("APPLICATION_PROTECTION_CAL_REPLICATION_CHUNK");
		
		return new ExecutionResult();
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}
	
	@Override
	public void stop(Map<String, Object> params) {
	}

	/**
	 * Only sets a flag in the task context and does not itself interrupt work that is already
	 * running.
	 */
	@Override
	public void cancel(Map<String, Object> params) {
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CANCEL_REQUESTED_APPLICATION_BACKUP));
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
