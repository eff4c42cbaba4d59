/*
 * One ExecutionResult lives as long as the updater: setStatus and removeEntry edit its property
 * map, setPercentDone sets its percent, and sendStatusUpdate passes that same object to the task
 * context.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.LinkedHashMap;
import java.util.Map;

import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * Collects a task's named status lines and percent done into one ExecutionResult; nothing reaches the
 * job session until sendStatusUpdate is called.
 */
public class TaskStatusUpdater {

	private final ExecutionResult execResult = new ExecutionResult();
	private final TaskContext taskContext;

	public TaskStatusUpdater(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	/**
	 * Makes a LinkedHashMap when the result has none, so keys keep the order they were first set
	 * in; a repeated key keeps its place and takes the new value.
	 */
	public synchronized void setStatus(String key, Object status) {
		Map<String, Object> properties = execResult.getProperties();
		if (properties == null) {
			properties = new LinkedHashMap<String, Object>();
			execResult.setProperties(properties);
		}
		properties.put(key, status);
	}

	public synchronized void removeEntry(String key) {
		if (execResult.getProperties() != null) {
			execResult.getProperties().remove(key);
		}
	}

	public void setPercentDone(int percent) {
		execResult.setPercent(percent);
	}

	public int getPercentDone() {
		return execResult.getPercent();
	}

	public ExecutionResult getExecutionResult() {
		return execResult;
	}

	public synchronized void sendStatusUpdate() {
		taskContext.update(execResult);
	}
}
