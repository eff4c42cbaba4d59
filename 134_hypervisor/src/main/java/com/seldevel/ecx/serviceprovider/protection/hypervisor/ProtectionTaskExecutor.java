/*
 * Drives one task of a hypervisor protection job, with the task type fixed when the instance is
 * built. beforeExecution stores the context, creates and registers a summary record, and maps the
 * task type to the step executor type that names the chunk executor to run. The other methods
 * depend on the context and summary it sets. stop and cancel only raise flags in the context, and
 * cancel also stops file catalog workers. afterExecution reads those flags, per-type status
 * sources and the summary's failed or partially successful objects to build the result.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogWorker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**Task executor for Workflow based protection Job for the hypervisor service provider.
 * Handles Resolve, Snapshot Creation, Replication, Offload, Maintenance, Catalog and Inventory tasks.
 * 
 *
 */

@Component("hypervisorProtectionTaskExecutor")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProtectionTaskExecutor implements
		TaskExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutor.class);
	
	/**
	 * Compared case-insensitively against the task type names in each method.
	 */
	private final String taskType;
	private TaskContext taskContext;
	private SummaryTaskInfo sti;
	/**
	 * Filled by isTaskFailed as a side effect and read right afterwards in afterExecution.
	 */
	private String failedMessage;
	private Map<String, Class<? extends DTOProviderBase>> typeMap;
		
	public ProtectionTaskExecutor(String taskType) {
		this.taskType = taskType;
	}
	
	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		
		// Keyed by the task id and by the task type from the task parameters, not by the field
		// above.
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		// Only the resolve task records a sub-policy name and label. A type that matches none of
		// these branches leaves the step executor type unset.
		if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_RESOLVE_TASK")) {
			sti.setSubPolicyName(PolicyUtils.getSnapshotPolicyName(taskContext));
			sti.setSubPolicyLabel(PolicyUtils.getSnapshotPolicyLabel(taskContext));
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_RESOLVE_CHUNK");
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_SNAPSHOT_TASK")){
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_SNAPSHOT_CHUNK");
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_REPLICATION_TASK")){
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_REPLICATION_CHUNK");
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK")){
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_SPPOFFLOAD_CHUNK");
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_MAINTENANCE_TASK")){
			taskContext.setStepExecutorType("HYPERVISOR__PROTECTION_MAINTENANCE_CHUNK");
		}else if (taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_GM_CATALOG_TASK")){
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_GM_CATALOG_CHUNK");
		}
		else if (taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK")){
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_CS_REPL_CATALOG_CHUNK");
		}else if (taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_INVENTORY_TASK")) {
			taskContext.setStepExecutorType("HYPERVISOR_PROTECTION_INVENTORY_CHUNK");
		}
		
		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
		
		return new ExecutionResult();
	}

	public TaskContext getTaskContext()
	{
		return taskContext;
	}
	
	@Override
	public void stop(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.getMessage(null, LogMessages.JOB_STOP_REQUEST));
		// Sets the cancel-requested flag, which afterExecution reports as STOPPED; cancel instead
		// sets the stop-requested flag, which is reported as CANCELLED.
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}
	
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		ExecutionResult execResult = new ExecutionResult();
		
		// Stop-requested is checked before cancel-requested, and both take precedence over every
		// per-type rule below.
		if(JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			sti.setExecutionResult(XSBStatus.CANCELLED);
			execResult.setStatus(XSBStatus.CANCELLED);
			execResult.setResults(XSBStatus.CANCELLED.toString());
		}else if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
			sti.setExecutionResult(XSBStatus.STOPPED);
			execResult.setStatus(XSBStatus.STOPPED);
			execResult.setResults(XSBStatus.STOPPED.toString());
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_RESOLVE_TASK")) {
			// For resolve, only the summary gets the status, with null mapped to UNKNOWN; the
			// returned result keeps its default status.
			sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_SNAPSHOT_TASK")){
			// A SKIP_JOB_POSTSCRIPT property of any value marks the snapshot as failed with
			// "Script failed".
			if(taskContext.getJobsessionContext().getProperty("SKIP_JOB_POSTSCRIPT") != null){
				sti.setExecutionResult(XSBStatus.FAILED);
				execResult.setStatus(sti.getExecutionResult());
				execResult.setResults("Script failed");
			}else{
				// Failed and partially successful objects both yield PARTIAL, never FAILED. When
				// failed objects exist, isTaskFailed fills failedMessage and isTaskPartial is not
				// called.
				if(isTaskFailed() || isTaskPartial()){
					execResult.setStatus(XSBStatus.PARTIAL);
					execResult.setResults(failedMessage);
					sti.setExecutionResult(XSBStatus.PARTIAL);
				}else{
					execResult.setStatus(sti.getExecutionResult());
				}
			}
		}
		else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_MAINTENANCE_TASK")){
			// A CLEANUP_TASK_STATUS property of type XSBStatus overrides the status passed in, for
			// both the result and the summary.
			Object objStatus = taskContext.getProperty("CLEANUP_TASK_STATUS");			
			sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
			
			if(objStatus != null && objStatus instanceof XSBStatus){
				execResult.setStatus((XSBStatus)objStatus);
				sti.setExecutionResult(execResult.getStatus());
			}
			
			if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)){
				execResult.setStatus(XSBStatus.FAILED);
				execResult.setResults(XSBStatus.CANCELLED);
				sti.setExecutionResult(XSBStatus.CANCELLED);
			}
			
		}else if(taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_GM_CATALOG_TASK")
				||taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_REPLICATION_TASK")
				||taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK")
				||taskType.equalsIgnoreCase("HYPERVISOR_PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK")){
			// These types return the status already held in the summary, without changing it.
			execResult.setStatus(sti.getExecutionResult());
		}
		else{
			// Covers the inventory task and any other type: null becomes UNKNOWN, and only the
			// summary is updated.
			sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
		}
		
		return execResult;
	}
	
	private boolean isTaskFailed(){
		// Stops at the first additional-info entry that has failed objects and joins that entry's
		// values with commas; values "a" and "b" give "a,b". A message longer than 256 characters
		// is cut to 256, ending in "...".
		for(SummaryTaskInfo.AdditionalInfo info : sti.getAdditionalInfo()){
			if(info.getFailedObjects().size() > 0){
				failedMessage = StringUtils.join(info.getFailedObjects().values().iterator(), ",");
				failedMessage = StringUtils.abbreviate(failedMessage, 256);
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isTaskPartial(){
		// True as soon as any entry lists a partially successful object.
		for(SummaryTaskInfo.AdditionalInfo info : sti.getAdditionalInfo()){
			if(info.getPartiallySuccessfulObjects().size() > 0){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}

	@Override
	public void cancel(Map<String, Object> params) {
		LogUtil.jobLog(logger, LogUtil.getMessage(null, LogMessages.JOB_STOP_REQUEST));
        // The requesting user name is copied into the session context only when it is supplied.
        if (params != null && params.containsKey("request_username")) {
            taskContext.getJobsessionContext().setProperty("request_username", params.get("request_username"));
        }
        
		JobAndTaskContextUtils.setJobStopRequested(taskContext);
		if(params == null) {
			params = new HashMap<String, Object>();
		}
		// A null params map is replaced by an empty one before it is stored as the cancel
		// parameters.
		JobAndTaskContextUtils.setCancelParams(taskContext, params);
		List<FileCatalogWorker> list_FileWorkers = ((List<FileCatalogWorker>) taskContext.getJobsessionContext().getProperty("LIST_FILEWORKERS"));
		if(list_FileWorkers!=null)
		{
			// Each file catalog worker listed in the session context is cancelled; when the
			// property is absent, nothing further is done.
			for (FileCatalogWorker fileWorker : list_FileWorkers) {
				fileWorker.cancelFileCatalogForVm();
			}
		}
	}
}
