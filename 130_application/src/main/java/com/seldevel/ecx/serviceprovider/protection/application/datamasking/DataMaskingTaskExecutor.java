/*
 * Handles the task-level side of a data-masking job. beforeExecution stores the context, builds a
 * summary record, logs the task start and sets step executor type "APPLICATION_DATAMASK_CHUNK".
 * stop and cancel log the request and set flags on the stored context. afterExecution passes the
 * status, summary and context to Utils.setExecutionStatus. Every other method reads fields that
 * beforeExecution sets, so it must run first.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking;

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

@Component("appDataMaskingTaskExecutorBean")
@Scope("prototype")
public class DataMaskingTaskExecutor implements TaskExecutor{
	private TaskContext taskContext;
    private SummaryTaskInfo sti;
    private static final Logger logger = LoggerFactory.getLogger(DataMaskingTaskExecutor.class);

    @Autowired
    private EnumMessageSource messageSource;

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		// Keyed by task id and task type; the same object is passed to afterExecution to build the
		// result.
		this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        CommonJobLogs.jobLogStartTask(logger, sti);

        taskContext.setStepExecutorType("APPLICATION_DATAMASK_CHUNK");
        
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
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
		// Only the stop-requested flag is set here; the cancel-requested flag stays as it was.
		LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.JOB_CANCEL_REQUEST));
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
		// Not implementing anything
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// The returned result comes entirely from Utils.setExecutionStatus, using the summary
		// created in beforeExecution.
		return Utils.setExecutionStatus(status, sti, taskContext);
	}
}
