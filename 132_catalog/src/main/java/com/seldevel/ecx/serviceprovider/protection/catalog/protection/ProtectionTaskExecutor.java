/*
 * Brackets the catalog protection task. beforeExecution stores the context, builds a
 * SummaryTaskInfo from the task id and type, logs the task start, and sets the step executor type
 * string on the context. afterExecution depends on that stored context and summary, so it must
 * follow beforeExecution. It turns the final status into an ExecutionResult, adds the summary to
 * the job session, passes both to CommandUtils.setStatus, and logs the task end.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogProtectionTaskExecutor")
@Scope("prototype")
public class ProtectionTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);
	private TaskContext taskContext;
	private SummaryTaskInfo sti;
	
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		this.sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		CommonJobLogs.jobLogStartTask(logger, sti);
		taskContext.setStepExecutorType("CATALOG_PROTECTION__CHUNK");
		return new ExecutionResult();
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
	}

	@Override
	public void cancel(Map<String, Object> params) {
	}

	@Override
	public void customAction(String action, Map<String, Object> params) {
	}
	
	/**
	 * Only an XSBStatus is copied into the result and the summary, and any other object leaves
	 * both unchanged.
	 */
	private static void setStatusAndResults(ExecutionResult result, Object objStatus, SummaryTaskInfo sti) {
        if ((objStatus instanceof XSBStatus)) {
            result.setStatus((XSBStatus)objStatus);
            result.setResults(result.getStatus().toString());
            sti.setExecutionResult(result.getStatus());
        }
    }


	@Override
	public ExecutionResult afterExecution(XSBStatus status) {

		// A null status is reported as UNKNOWN, so the toString call below always has a value.
		status = (status == null) ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setStatus(status);
		result.setResults(result.getStatus().toString());
		sti.setExecutionResult(result.getStatus());

		// A failure to attach the summary is only logged, so the status update and the end log
		// still happen.
		try {
			this.taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn("SummaryTaskInfo update failed: " + e.getLocalizedMessage());
		}
		
		// This runs after the summary has been given its execution result, so it sees the final
		// status.
		CommandUtils.setStatus(result, taskContext, sti);
		
		CommonJobLogs.jobLogEndTask(logger, sti);
		
		return result;
	}
}
