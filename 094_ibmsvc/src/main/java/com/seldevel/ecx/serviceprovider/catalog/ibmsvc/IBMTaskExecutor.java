/*
 * Runs the setup and wrap-up for the provider's resolve, catalog and maintenance tasks, selected
 * by the task type given at construction. beforeExecution picks the chunk executor type. Except
 * for maintenance, it then builds an IBMTaskInfo from the policy snapshot and stores it in the
 * task context for the chunk executors. afterExecution turns the chunk outcome into a status: a
 * cancel request wins, then the partial flag, and for maintenance the cleanup status overrides
 * both. stop sets the cancel flag that afterExecution and the maintenance chunk check.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.seldevel.ecx.serviceprovider.catalog.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.messages.Messages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.TimeConversionUtil;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(IBMServiceProviderConstants.TASK_EXECUTOR_BEAN_NAME)
@Scope(value = "prototype")
public class IBMTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(IBMTaskExecutor.class);
	/**
	 * Fixed per instance; the factory supplies it through getBean, which passes it as this
	 * constructor's argument.
	 */
	private final String taskType;
	private TaskContext taskContext;
	/**
	 * Summary of this task run, created in beforeExecution and filled in by afterExecution, so
	 * afterExecution needs beforeExecution to have run.
	 */
	private SummaryTaskInfo sti;
	/**
	 * Set only by catalog tasks; it stays null for resolve and maintenance tasks, including in
	 * stop's log message.
	 */
	private String sourceNode;

	@Autowired
	private EnumMessageSource messageSource;

	private IBMTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		SummaryTaskInfo sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		this.sti = sti;

		ExecutionResult result = new ExecutionResult();
		result.setResults(IBMServiceProviderConstants.POLICY_STATUS_STARTED);

		// Maintenance returns here without reading the policy snapshot or storing an IBMTaskInfo.
		// Any other unknown type sets no step type and falls through.
		if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			taskContext.setStepExecutorType(IBMServiceProviderConstants.CHUNK_TYPE_RESOLVE);
		} else if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_CATALOG)) {
			taskContext.setStepExecutorType(IBMServiceProviderConstants.CHUNK_TYPE_CATALOG);
		} else if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			taskContext.setStepExecutorType(IBMServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
			return result;
		}

		IBMTaskInfo iBMTaskInfo = new IBMTaskInfo();

		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		iBMTaskInfo.setPolicyId(policyDTO.getId());
		Long sessionID = taskContext.getSessionId();
		iBMTaskInfo.setSessionId(sessionID);
		Map<String, Object> policySpec = policyDTO.getSpec();
		List<Map<String, Object>> sources = (List<Map<String, Object>>) policySpec
				.get(IBMServiceProviderConstants.POLICY_DEF_SOURCES);
		Map<String, Object> options = (Map<String, Object>) policySpec
				.get(IBMServiceProviderConstants.POLICY_DEF_OPTIONS);
		iBMTaskInfo.setOptions(options);
		if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(),
					sources.size());
			// Three sources give a count of 3, so the resolve chunk creates catalog tasks with
			// indexes 0, 1 and 2.
			iBMTaskInfo.setSubJobsCount(sources.size());

		} else if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_CATALOG)) {
			Integer jobIndex = (Integer) taskContext.getParameters()
					.getParameter(IBMServiceProviderConstants.PRAMETER_JOB_INDEX);
			// The index from the resolve chunk must be within the source list. A missing index
			// fails when unboxed.
			Map<String, Object> source = sources.get(jobIndex.intValue());
			String sourceNodeURI = (String) source.get(IBMServiceProviderConstants.SOURCE_SPEC_NODE_URI);
			sourceNode = (String) source.get(IBMServiceProviderConstants.SOURCE_SPEC_NODE_NAME);
			sti.setNodeName(sourceNode);

			LogUtil.jobLog(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(), Messages.START_POLICY_TASK, sourceNode, taskContext.getTaskId()));
			iBMTaskInfo.setSourceNodeURI(sourceNodeURI);

			// A blank timeout is skipped and " 30 " becomes 30. Non-numeric text throws
			// NumberFormatException from parseInt.
			if (options != null && options.get(IBMServiceProviderConstants.POLICY_DEF_TIMEOUT) != null) {
				Object objTimeout = options.get(IBMServiceProviderConstants.POLICY_DEF_TIMEOUT);
				if (objTimeout.toString().trim().length() > 0) {
					iBMTaskInfo.setConnectionTimeout(Integer.parseInt(objTimeout.toString().trim()));
				}
			}
			Map<String, Object> properties = new HashMap<String, Object>();
			// Reports the source node name under the server key in the result properties.
			properties.put(IBMServiceProviderConstants.TASK_PROPERTY_SERVER, sourceNode);
			result.setProperties(properties);
		}

		// Stored under IBM_TASK_INFO; the resolve chunk reads its sub-job count from here.
		taskContext.setProperty(IBMServiceProviderConstants.IBM_TASK_INFO, iBMTaskInfo);
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// A null status is treated as UNKNOWN so the summary and the log always have a value.
		status = (status == null) ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setResults(status);
		sti.setExecutionResult(status);
		// A failure to record the summary is only logged, so status handling still goes on.
		try {
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn("IBMTaskExecutor SummaryTaskInfo update failed: " + e.getLocalizedMessage());
		}

		// A cancel request outranks the partial flag and reports STOPPED.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults(IBMServiceProviderConstants.POLICY_STATUS_STOPPED);
		} else {
			Object objPartial = taskContext.getProperty(IBMServiceProviderConstants.TASK_STATUS_PARTIAL);
			if (objPartial != null && objPartial instanceof Boolean && ((Boolean) objPartial).booleanValue() == true) {
				sti.setExecutionResult(XSBStatus.PARTIAL);
				result.setStatus(XSBStatus.PARTIAL);
			}
		}

		// For maintenance, a cleanup status left by the chunk replaces both STOPPED and PARTIAL.
		if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (objStatus != null && objStatus instanceof XSBStatus) {
				result.setStatus((XSBStatus) objStatus);
				sti.setExecutionResult(result.getStatus());
			}
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
		} else if (taskType.equalsIgnoreCase(IBMServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		} else {
			// Elapsed time is formatted for the end-of-task message, which is logged only for
			// catalog tasks.
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			LogUtil.jobLog(logger,
					messageSource.getMessage(XSBEnv.getLogLocale(), Messages.END_POLICY_TASK, sti.getNodeName(), timeCompletion,
					sti.getExecutionResult().toString(), taskContext.getTaskId()));
		}
		return result;
	}

	@Override
	public void cancel(Map<String, Object> params) {
	}

	@Override
	public void stop(Map<String, Object> params) {
		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED, sourceNode);
		logger.info(message);
		// Only flags the cancel; the maintenance chunk's next stops handing out policies once it
		// sees the flag.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

	}
}
