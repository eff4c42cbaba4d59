package com.seldevel.ecx.serviceprovider.protection.storage;

import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * A generic implementation of a TaskExecutor. This implementation sets the
 * appropriate chunk executor depending on the type of task being executed.</BR>
 * A new instance is expected for every task, hence the bean is declared with
 * "prototype" scope. </BR>
 * 
 */
@Component(ProtectionServiceProviderConstants.BEAN_STORAGE_TASK_EXECUTOR)
@Scope("prototype")
public class ProtectionTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);
	
	@Autowired
	private EnumMessageSource messageSource;
	
	/**
	 * Fixed at construction. It selects the chunk executor and also which status rules
	 * afterExecution applies.
	 */
	private final String taskType;

	//Context of the task being executed by this executor
	private TaskContext taskContext;

	/**
	 * Set only by isTaskFailed.
	 */
	private String failedMessage;
	private String partialMessage;
 
	/**
	 * Creates an instance of this task executor. A new instance is expected for
	 * every task.
	 */
	public ProtectionTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	/**
	 * Identifies the appropriate chunk executor depending on the type of the
	 * task.
	 * 
	 * @param taskContext
	 *            Context of the task being executed by this executor.
	 * @return Creates a successful execution result.
	 * 
	 * 
	 */
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {

		// stop, cancel, getTaskContext and afterExecution all read this field, so beforeExecution
		// must run first.
		this.taskContext = taskContext;
		ExecutionResult result = new ExecutionResult();

		// An unmatched task type leaves the step executor type unset and still returns the default
		// result.
		if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_RESOLVE);
		}
		else if (taskType.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) {
			taskContext.setStepExecutorType("PRE_AND_POST_SNAP_CHUNK");
		}
		else if (taskType.equalsIgnoreCase("STORAGE_SNAPSHOT_TASK")) {
			taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_SNAPSHOT);
		}
		else if (taskType.equalsIgnoreCase("STORAGE_REPLICATION_TASK")) {
			taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_REPLICATION);
		}
		else if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)) {
			taskContext.setStepExecutorType(ProtectionServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
			// Only maintenance tasks register a SummaryTaskInfo here. Without one, afterExecution
			// returns the result unchanged.
			JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType()));
		}
		return result;
	}
	
	@Override
	public TaskContext getTaskContext() {
		return this.taskContext;
	}
	/**
	 * Marks the job as cancel requested in the task context.
	 * @param params
	 */
	@Override
	public void stop(Map<String, Object> params) {
		// stop and cancel log the same message. They differ only in which flag they set.
		LogUtil
		.jobLog(
				logger,
				LogUtil.LogType.INFO,
				null,
				LogMessages.JOB_STOP_REQUEST.toString(),
				new Object[] {});
		JobAndTaskContextUtils.setJobCancelRequested(taskContext); 
	}
	
	/**
	 * When any object failed, COMPLETED becomes PARTIAL and every other status becomes FAILED.
	 * Otherwise the summary's result is returned, which may already be CANCELLED or STOPPED.
	 */
	private ExecutionResult setResolveTaskStatus(XSBStatus status){
		ExecutionResult execResult = new ExecutionResult();
		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
		if(isTaskFailed()){
			if (status ==  XSBStatus.COMPLETED){
				execResult.setStatus(XSBStatus.PARTIAL);
				execResult.setResults(failedMessage);
				summary.setExecutionResult(XSBStatus.PARTIAL);
			}else {
				execResult.setStatus(XSBStatus.FAILED);
				execResult.setResults(failedMessage);
				summary.setExecutionResult(XSBStatus.FAILED);
			}
		} 
		else {
			execResult.setStatus(summary.getExecutionResult());
		}
		return execResult;

	}
	
	/**
	 * Identifies the overall task status based on the status of each of the
	 * chunks. The task status will be PARTIAL if any of the objects in the
	 * task failed or were only partially successful.
	 * 
	 * @param status
	 * @return ExecutionResult.
	 * 
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult execResult = new ExecutionResult(); 
		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);

		// With no summary, the result is returned exactly as constructed.
		if(summary == null){ 
			return execResult; 
		}

		/**
		 * A stop request (set by cancel) marks the task CANCELLED; a cancel
		 * request (set by stop) marks the task STOPPED.
		 */
		if(JobAndTaskContextUtils.isJobStopRequested(taskContext)){
			summary.setExecutionResult(XSBStatus.CANCELLED);
			execResult.setStatus(XSBStatus.CANCELLED);
			execResult.setResults(XSBStatus.CANCELLED.toString()); 
		}else if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			summary.setExecutionResult(XSBStatus.STOPPED);
			execResult.setStatus(XSBStatus.STOPPED);
		}
		// Resolve tasks return here and skip the partial check. On failure, setResolveTaskStatus
		// overrides a CANCELLED or STOPPED set above.
		if (taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			return setResolveTaskStatus(status);
		}
		
		// For non-resolve tasks, failed or partial objects give PARTIAL and never FAILED. This
		// also replaces a cancel or stop status set above.
		if(isTaskFailed() || isTaskPartial()){
			execResult.setStatus(XSBStatus.PARTIAL);    
			execResult.setResults(isTaskFailed() ? failedMessage : partialMessage); 
			summary.setExecutionResult(XSBStatus.PARTIAL);   
		}
		else {
			if(taskType.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)){
				// The summary starts from the incoming status, or UNKNOWN when it is null. A
				// CLEANUP_TASK_STATUS property of type XSBStatus then overrides both the summary
				// and the result.
				Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");
				summary.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status); 
				if(objStatus != null && objStatus instanceof XSBStatus){
					execResult.setStatus((XSBStatus) objStatus);
					summary.setExecutionResult(execResult.getStatus());    
				}
			}
			else if(summary != null)	execResult.setStatus(summary.getExecutionResult()); 
		}
		return execResult;
	}

	boolean isTaskFailed(){
		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
		if (summary != null){
			List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo(); 
			for (SummaryTaskInfo.AdditionalInfo info : infos) {
				if (info.getFailedObjects().size()>0){
					failedMessage = StringUtils.join(info.getFailedObjects().values().iterator(), ",");
					// Only the first AdditionalInfo that has failed objects is used. abbreviate
					// counts the "..." in the 256 limit, so a 300-character list becomes 253
					// characters plus "...".
					failedMessage = StringUtils.abbreviate(failedMessage, 256); // failedMessage can be a very long string
					return true;
				}
			}
		}
		return false;
	}

	boolean isTaskPartial(){
		SummaryTaskInfo summary = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
		if (summary != null){
			List<SummaryTaskInfo.AdditionalInfo> infos = summary.getAdditionalInfo(); 
			for (SummaryTaskInfo.AdditionalInfo info : infos){
				// The first AdditionalInfo with partially successful objects decides.
				if (info.getPartiallySuccessfulObjects().size() > 0){
					partialMessage = StringUtils.join(info.getPartiallySuccessfulObjects().values().iterator(), ",");
					return true;
				}
			}
		}        
		return false;
	}
	/**
	 * Marks the job as stop requested in the task context.
	 */
	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil
		.jobLog(
				logger,
				LogUtil.LogType.INFO,
				null,
				LogMessages.JOB_STOP_REQUEST.toString(),	 
				new Object[] {});
		JobAndTaskContextUtils.setJobStopRequested(taskContext); 
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}
}
