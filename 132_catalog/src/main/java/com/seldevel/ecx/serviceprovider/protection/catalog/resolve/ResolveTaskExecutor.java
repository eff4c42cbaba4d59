/*
 * Wraps the catalog resolve step as a task and records its outcome in the job session's summary.
 * beforeExecution stores the context, creates a SummaryTaskInfo, sets the step executor type to
 * the resolve chunk, and logs the start of policy resolution with the node count from PolicyUtils.
 * afterExecution turns the status into an ExecutionResult and appends the summary to the session's
 * SUMMARY_TASK_INFO list. It then applies overrides in order: a requested job cancel sets STOPPED,
 * and a TASK_COMPLETION_STATUS found in the task context replaces the result status last.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.resolve;

import com.seldevel.ecx.serviceprovider.protection.catalog.PolicyUtils;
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
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Task Executor for Catalog Protection Chunk Resolve
 */
@Component("catalogResolveTaskExecutor")
@Scope("prototype")
public class ResolveTaskExecutor implements TaskExecutor {
	private TaskContext taskContext;
	private SummaryTaskInfo sti;
	private static final Logger logger = LoggerFactory.getLogger(ResolveTaskExecutor.class);

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		this.taskContext.setStepExecutorType("CATALOG_PROTECTION_RESOLVE_CHUNK");
		CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(),
				PolicyUtils.getNumberOfNodes(taskContext));
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		// No action.
	}

	@Override
	public void cancel(Map<String, Object> params) {
		// No action.
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
		// No action.
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status becomes UNKNOWN, so the toString call and the summary never receive null.
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setStatus(status);
		result.setResults(status.toString());
		this.sti.setExecutionResult(status);
		try {
			// A failure here is only logged, so the task result is still built and returned.
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", this.sti);
		} catch (Exception e) {
			logger.warn(getClass().getName() + " SummaryTaskInfo update failed: " + e.getLocalizedMessage());
		}
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults(result.getStatus().toString());
		}

		// Checked last, so a stored status, such as FAILED from ResolveChunkExecutor for a
		// Spectrum Protect offload, wins over STOPPED. It changes only the result's status and
		// leaves the results text and sti unchanged.
		Object objStatus = taskContext.getProperty("TASK_COMPLETION_STATUS");
		if (objStatus != null && objStatus instanceof XSBStatus)
			result.setStatus((XSBStatus) objStatus);
		CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		return result;
	}
}
