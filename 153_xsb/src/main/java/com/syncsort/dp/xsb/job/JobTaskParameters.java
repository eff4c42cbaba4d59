package com.syncsort.dp.xsb.job;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one task of a job session: its display type and name, the task executor type that runs it,
 * the resource it works on, its weight in the session's progress and its parameters.
 */
public class JobTaskParameters {

	private Long jobsessionId;
	private String taskType;
	private String taskName;
	private String taskExecutorType;
	private String resourceId;
	private int weight = 1;
	private Map<String, Object> parameters = new HashMap<String, Object>();

	public Long getJobsessionId() {
		return jobsessionId;
	}

	public void setJobsessionId(Long jobsessionId) {
		this.jobsessionId = jobsessionId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskExecutorType() {
		return taskExecutorType;
	}

	public void setTaskExecutorType(String taskExecutorType) {
		this.taskExecutorType = taskExecutorType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/** Flags are kept as text: the tasks read them back with Boolean.valueOf((String) ...). */
	public void setParameter(String key, boolean value) {
		parameters.put(key, String.valueOf(value));
	}
}
