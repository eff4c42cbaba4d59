/*
 * Builds up one ExecutionResult for a task, holding status, percent done, result text and a keyed
 * property map. It hands that result to the TaskContext only when sendStatusUpdate is called, so
 * the setters alone publish nothing. The same result object is reused for every send, so each
 * update carries all properties set earlier unless removeEntry dropped them.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProtectionStatusUpdater {
	private TaskContext taskContext;
	private ExecutionResult execResult;
	
	public ProtectionStatusUpdater(TaskContext context) {
		execResult = new ExecutionResult();
		taskContext = context;
	}
	
	public TaskContext getTaskContext() {
		return taskContext;
	}
	
	/**
	 * The property map is created lazily as a LinkedHashMap so keys keep their insertion order. A
	 * repeated objType replaces the earlier value.
	 */
	public void setStatus(String objType, Object status) {
		Map<String, Object> properties = execResult.getProperties();
		if (properties == null) {
			properties = new LinkedHashMap<>();
			execResult.setProperties(properties);
		}
		properties.put(objType, status);
	}
	
	/**
	 * Returns null both when no property was ever set and when the key is absent.
	 */
	public Object getStatus(String objType) {
		Map<String, Object> properties = execResult.getProperties();
		if (properties != null) {
			return properties.get(objType);
		}
		return null;
	}
	
	public void setPercentDone(int percent) {
		execResult.setPercent(percent);
	}

	public void sendStatusUpdate() {
		taskContext.update(execResult);
	}
	
	public void setStatus(XSBStatus status) {
		execResult.setStatus(status);
	}
	
	public void setResults(String results) {
		execResult.setResults(results);
	}

	public void removeEntry(String objType) {
		Map<String, Object> properties = execResult.getProperties();
		if (properties != null) {
			properties.remove(objType);
		}
	}
}
