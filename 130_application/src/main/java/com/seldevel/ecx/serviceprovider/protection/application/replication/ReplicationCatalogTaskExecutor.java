/*
 * Prepares the replication step of an application protection job. beforeExecution stores the task
 * context, logs the task start and selects the replication chunk as the step executor type; it
 * must run before the other methods, which all read that context. stop logs the request and sets
 * the job's cancel-requested flag, and customAction can start common storage replications.
 * afterExecution turns the final status into the task result, using the summary info created at
 * the start.
 */
package com.seldevel.ecx.serviceprovider.protection.application.replication;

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

@Component("appProtectReplicationTaskExecutorBean")
@Scope("prototype")
public class ReplicationCatalogTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ReplicationCatalogTaskExecutor.class);
	private TaskContext taskContext;
	private SummaryTaskInfo sti;

	@Autowired
	private EnumMessageSource messageSource;

	public ReplicationCatalogTaskExecutor() {
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {

		this.taskContext = taskContext;
		// The summary info built here is the same instance afterExecution later passes to
		// Utils.setExecutionStatus.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		CommonJobLogs.jobLogStartTask(logger, sti);
		taskContext.setStepExecutorType("APPLICATION_PROTECTION_REPLICATION_CHUNK");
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

	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

		logger.info("Custom action is invoked");
		// actionName and params are ignored. Replications start only when the job session holds a
		// PhysicalProtectionHandler under this key, and the completion line is logged either way.
		Object objHandler = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
		if (objHandler != null && objHandler instanceof PhysicalProtectionHandler) {
			PhysicalProtectionHandler physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;
			physicalProtectionHandler.startCommonStorageReplications();
		}
		logger.info("Custom action is completed");

	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {

		// Relies on sti and taskContext from beforeExecution; if that never ran, both are null
		// here.
		return Utils.setExecutionStatus(status, sti, taskContext);
	}

}
