/*
 * Collects recovery progress in two ExecutionResult objects. One is reported through the task
 * context and the other through its job session context. The setters only change these results in
 * memory, and nothing is reported until the matching send method is called.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.messages;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecoveryStatusUpdater {
	private TaskContext taskContext = null;
	private ExecutionResult execResult = new ExecutionResult();
	/**
	 * Separate result for the job session context, which sendStatusUpdate never sends.
	 */
	private ExecutionResult jcExecResult = new ExecutionResult();
		
	public RecoveryStatusUpdater(TaskContext taskContext){
		this.taskContext = taskContext;
		this.execResult = new ExecutionResult();
		
	}
	
	/**
	 * Stores the caller's result reference, so the later setters change that same object.
	 */
	public RecoveryStatusUpdater(TaskContext taskContext, ExecutionResult execResult){
		this.taskContext = taskContext;
		this.execResult = execResult;
	}
	
	public TaskContext getTaskContext(){
		return this.taskContext;
	}
	
	public ExecutionResult getExecutionResult(){
		return this.execResult;
	}
	
	public void setStatus(String key, Object value){
		Map<String, Object> props = execResult.getProperties();
		// If the result has no property map yet, a new LinkedHashMap is attached, keeping keys in
		// insertion order.
		if(props == null){
			props = new LinkedHashMap<String, Object>();
			execResult.setProperties(props);
		}
		props.put(key, value);
	}
	
	public void setPercentDone(final int percentDone){
		this.execResult.setPercent(percentDone);	
	}
	
	public void sendStatusUpdate(){
		this.taskContext.update(this.execResult);
	}
	
	public void setJcPercentDone(final int percentDone){
		this.jcExecResult.setPercent(percentDone);	
	}
	
	/**
	 * Sends jcExecResult, so the job-session percent and properties travel apart from the task
	 * status.
	 */
	public void sendJcStatusUpdate(){
		this.taskContext.getJobsessionContext().update(this.jcExecResult);
	}
	
	public void setStatus(XSBStatus status){
		this.execResult.setStatus(status);
	}
	
	public void setResults(String results){
		execResult.setResults(results);
	}
	
	public void setJobProperties(String key, Object value){
		Map<String, Object> props = this.jcExecResult.getProperties();
		if(props == null){
			props = new LinkedHashMap<String, Object>();
			this.jcExecResult.setProperties(props);
		}
		props.put(key, value);
	}
}
