package com.syncsort.dp.xsb.job;

import java.util.HashMap;
import java.util.Map;

/**
 * State of one running task: its parameters, the chunk executor type it sets for its chunks, properties
 * shared between the task and its chunks, and the job session it belongs to.
 */
public class TaskContext {

	private Long taskId;
	private JobTaskParameters parameters;
	private JobsessionContext jobsessionContext;
	private String stepExecutorType;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private ExecutionResult lastResult;

	public TaskContext() {
	}

	public TaskContext(Long taskId, JobTaskParameters parameters, JobsessionContext jobsessionContext) {
		this.taskId = taskId;
		this.parameters = parameters;
		this.jobsessionContext = jobsessionContext;
	}

	public Long getTaskId() {
		return taskId;
	}

	public Long getSessionId() {
		return jobsessionContext == null ? null : jobsessionContext.getSessionId();
	}

	public JobTaskParameters getParameters() {
		return parameters;
	}

	public JobsessionContext getJobsessionContext() {
		return jobsessionContext;
	}

	public String getStepExecutorType() {
		return stepExecutorType;
	}

	public void setStepExecutorType(String stepExecutorType) {
		this.stepExecutorType = stepExecutorType;
	}

	public synchronized Object getProperty(String key) {
		return properties.get(key);
	}

	public synchronized void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/** Records a progress/status report of the task in its job session. */
	public void update(ExecutionResult result) {
		lastResult = result;
		if (jobsessionContext != null) {
			jobsessionContext.updateTask(this, result);
		}
	}

	public ExecutionResult getLastResult() {
		return lastResult;
	}
}
