/*
 * Runs the resolve step of an application protection task inside the job framework.
 * beforeExecution keeps the task context, registers a new summary in it, sets the step executor
 * type and logs the start with the node count. stop and cancel only set request flags on that
 * shared context. afterExecution turns the summary's additional info and the cancel flag into the
 * final status and logs the end. beforeExecution must run first, because the other methods read
 * the context and summary it stores.
 */
package com.seldevel.ecx.serviceprovider.protection.application.resolve;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationUtilsImpl;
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

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Executes the application protection resolve task.
 */
@Component("appProtectResolveTaskExecutorBean")
@Scope(value = "prototype")
public class ResolveTaskExecutor implements TaskExecutor {

	private static final Logger                      logger = LoggerFactory.getLogger(ResolveTaskExecutor.class);
	private TaskContext                              taskContext;
	/**
	 * Registered in the task context by beforeExecution; afterExecution reads its additional info
	 * to pick the outcome and records the final status on it.
	 */
	private SummaryTaskInfo                          sti;

	@Autowired
	private EnumMessageSource                        messageSource;
	/**
	 * Written only by isTaskFailed, so it holds text only after a failed object has been found.
	 */
	private String                                   failedMessage;



	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());

		taskContext.setStepExecutorType("APPLICATION_PROTECTION_RESOLVE_CHUNK");
		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);

		CommonJobLogs.jobLogStartPolicyResolution(logger,	taskContext.getSessionId(),
				taskContext.getTaskId(),
				CatalogApplicationUtilsImpl.getNumberOfNodes(taskContext));

		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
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
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult result = new ExecutionResult();

		// The || short-circuits, so failedMessage comes from isTaskFailed; with only partial
		// objects it keeps its earlier value, null on a fresh instance, and partial success is
		// still reported as FAILED.
		if (isTaskFailed() || isTaskPartial()) {
			sti.setExecutionResult(XSBStatus.FAILED);
			result.setStatus(XSBStatus.FAILED);
			result.setResults(failedMessage);
		} else {
			// A null status from the caller is reported as UNKNOWN rather than left null.
			if (status == null) {
				status = XSBStatus.UNKNOWN;
			}
			sti.setExecutionResult(status);
			result.setStatus(status);
			result.setResults(status.toString());
		}

		// Checked last so that a cancel request overrides every earlier outcome, failure included,
		// and the results text becomes the stopped status string.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults(result.getStatus().toString());
		}

		CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);

		return result;
	}

	private boolean isTaskFailed() {

		for (SummaryTaskInfo.AdditionalInfo info : sti.getAdditionalInfo()) {
			if (info.getFailedObjects().size() > 0) {
				// Only the first info entry with failures is used; its failed object values are
				// comma-joined, e.g. values db1 and db2 give db1,db2.
				failedMessage = StringUtils.join(info.getFailedObjects().values().iterator(), ",");
				// Text longer than 256 characters is cut to 253 characters plus an ellipsis, so
				// the result is at most 256 long.
				failedMessage = StringUtils.abbreviate(failedMessage, 256);
				return true;
			}
		}
		return false;
	}

	private boolean isTaskPartial() {

		for (SummaryTaskInfo.AdditionalInfo info : sti.getAdditionalInfo()) {
			if (info.getPartiallySuccessfulObjects().size() > 0) {
				return true;
			}
		}
		return false;
	}

}
