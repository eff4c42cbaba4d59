/*
 * Runs Pure Storage tasks of three kinds (resolve, catalog and maintenance), chosen by the task
 * type given at construction. beforeExecution sets the chunk executor type for the task. For every
 * kind but maintenance it also builds a PureStorageTaskInfo from the policy snapshot and stores it
 * in the task context for the chunk: the resolve task records how many sources there are, and a
 * catalog task records the source chosen by its JobIndex parameter. afterExecution turns the
 * framework status into the task result, lets a cancel request, a partial flag or a cleanup status
 * override it, and adds the outcome to the session's summary list. stop sets the cancel request
 * that afterExecution checks.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.seldevel.ecx.serviceprovider.catalog.purestorage.messages.LogMessages;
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

@Component("spPureStorageTaskExecutor")
@Scope("prototype")
public class PureStorageTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(PureStorageTaskExecutor.class);

	/**
	 * Fixed per instance; decides the chunk type and which branch both lifecycle methods take.
	 */
	private final String taskType;
	private TaskContext taskContext;
	/**
	 * Created in beforeExecution and appended to the session's summary list in afterExecution, so
	 * beforeExecution must run first.
	 */
	private SummaryTaskInfo sti;
	
	/**
	 * Name of the catalog task's source. It stays null for resolve and maintenance tasks, so their
	 * stop message names no node.
	 */
	private String sourceNode;
	
	@Autowired
	private EnumMessageSource messageSource;

	private PureStorageTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext)
	{
		this.taskContext = taskContext;
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		
		ExecutionResult result = new ExecutionResult();
		result.setResults(PureStorageServiceProviderConstants.POLICY_STATUS_STARTED);

		if(taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_RESOLVE))
		{
			taskContext.setStepExecutorType(PureStorageServiceProviderConstants.CHUNK_TYPE_RESOLVE);			
		}
		else if(taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_CATALOG))
		{
			taskContext.setStepExecutorType(PureStorageServiceProviderConstants.CHUNK_TYPE_CATALOG);			
		}
		else if(taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_MAINTENANCE))
		{
			taskContext.setStepExecutorType(PureStorageServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
			// Maintenance tasks return here, leaving no PureStorageTaskInfo in the task context.
			return result;
		}
		
		PureStorageTaskInfo pureStorageTaskInfo = new PureStorageTaskInfo();
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		
		pureStorageTaskInfo.setPolicyId(policyDTO.getId());
		
		Long sessionID = taskContext.getSessionId();
		pureStorageTaskInfo.setSessionId(sessionID);
		
		Map<String, Object> policySpec = policyDTO.getSpec();
		// Reads the spec's source key directly, so a run-time list placed there by the job
		// executor is the one used.
		List<Map<String, Object>> sources = (List<Map<String, Object>>) policySpec.get("source");
		Map<String, Object> options = (Map<String, Object>) policySpec.get("option");
		pureStorageTaskInfo.setOptions(options);
		String sourceNodeURI;
		if(taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_RESOLVE))
		{
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(), sources.size());
			// The resolve chunk creates this many catalog tasks, one per source index.
			pureStorageTaskInfo.setSubJobsCount(sources.size());
		}
		else if(taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_CATALOG))
		{

			Integer jobIndex = (Integer) taskContext.getParameters().getParameter(PureStorageServiceProviderConstants.PRAMETER_JOB_INDEX);
			// The index comes from the resolve chunk's JobIndex parameter; an index past the end
			// of the source list throws.
			Map<String, Object> source = sources.get(jobIndex.intValue());
			sourceNodeURI = (String) source.get(PureStorageServiceProviderConstants.SOURCE_SPEC_NODE_URI);

			sourceNode = (String) source.get(PureStorageServiceProviderConstants.SOURCE_SPEC_NODE_NAME);
			sti.setNodeName(sourceNode);
			LogUtil.jobLog(logger, messageSource.getMessage
					(XSBEnv.getLogLocale(), Messages.START_POLICY_TASK, 
							new Object[]{sourceNode, taskContext.getTaskId()}));
			pureStorageTaskInfo.setSourceNodeURI(sourceNodeURI);
			int connectionTimeout;
			
			if(options != null && options.get(PureStorageServiceProviderConstants.POLICY_DEF_TIMEOUT) != null)
			{
				Object objTimeout = options.get(PureStorageServiceProviderConstants.POLICY_DEF_TIMEOUT);
				// A blank timeout is skipped and leaves the task info's timeout untouched.
				// Otherwise the trimmed text must parse as an int: " 30 " gives 30, and
				// non-numeric text makes parseInt throw.
				if(objTimeout.toString().trim().length() > 0)
				{
					connectionTimeout = Integer.parseInt(objTimeout.toString().trim());
					pureStorageTaskInfo.setConnectionTimeout(connectionTimeout);
				}
			}
			
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put(PureStorageServiceProviderConstants.TASK_PROPERTY_SERVER, sourceNode);
			result.setProperties(properties);
		}
		
		taskContext.setProperty(PureStorageServiceProviderConstants.PURESTORAGE_TASK_INFO, pureStorageTaskInfo);
		return result;
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		
		
		// A null status becomes UNKNOWN, so the result and the summary never carry null.
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setStatus(status);
		result.setResults(status.toString());
		sti.setExecutionResult(status);
		
		try
		{
			// Appended before the cancel, partial and cleanup checks below; a failure here is
			// logged and does not change the result.
			taskContext.getJobsessionContext().addPropertyToList(
					"SUMMARY_TASK_INFO", sti);
		}
		catch (Exception e) {
			logger.warn(getClass().getName() + " SummaryTaskInfo update failed: " + e.getLocalizedMessage());
		}
		
		// A cancel request wins over the partial flag: a cancelled task ends STOPPED even if it
		// also set TASK_STATUS_PARTIAL.
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
		{
			sti.setExecutionResult(XSBStatus.STOPPED);
			result.setStatus(XSBStatus.STOPPED);
			result.setResults(result.getStatus().toString());
		}
		else {
			/* check for partial flag */
			Object objPartial = taskContext.getProperty(PureStorageServiceProviderConstants.TASK_STATUS_PARTIAL);
			// Only a Boolean true counts; any other value or type leaves the status as it is.
			if(objPartial != null && (objPartial instanceof Boolean) && (Boolean)objPartial)
			{
				sti.setExecutionResult(XSBStatus.PARTIAL);
				result.setStatus(XSBStatus.PARTIAL);
				result.setResults(result.getStatus().toString());
			}
		}

		/* check for cleanup task */
		if(taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_MAINTENANCE ))
		{	
			// For maintenance tasks, an XSBStatus stored under CLEANUP_TASK_STATUS replaces
			// whatever status was set above, including STOPPED.
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
			if(objStatus != null && (objStatus instanceof XSBStatus)){
				result.setStatus((XSBStatus)objStatus);
				result.setResults(result.getStatus().toString());
				sti.setExecutionResult(result.getStatus());
			}
			
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
			return result;
		}
		
		if (taskType.equalsIgnoreCase(PureStorageServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		} else {
			// Catalog tasks log their node, the elapsed time formatted by TimeConversionUtil, the
			// final status and the task id.
			String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());
			LogUtil.jobLog(logger, messageSource.getMessage
					(XSBEnv.getLogLocale(), Messages.END_POLICY_TASK, 
							new Object[]{sti.getNodeName(), timeCompletion, sti.getExecutionResult().toString(), taskContext.getTaskId()}));
		}
		
		return result;
	}

	public void cancel(Map<String, Object> params) {
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {

	}

	@Override
	public void stop(Map<String, Object> params) {
		String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_STOP_REQUESTED, new Object[] {sourceNode});
		logger.info(message);
		// Only raises the cancel request; afterExecution checks it later and reports the task as
		// STOPPED.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
		
	}
}
