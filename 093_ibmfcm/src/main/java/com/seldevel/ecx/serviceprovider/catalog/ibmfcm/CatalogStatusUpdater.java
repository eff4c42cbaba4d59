/*
 * Collects job progress in one ExecutionResult: a percent, an overall status, a results string and
 * labelled counters. Nothing reaches the task context until sendStatusUpdate pushes the whole
 * object, so the setters alone publish nothing.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogStatusUpdater {
	private TaskContext taskContext;
	private ExecutionResult execResult = new ExecutionResult();

	public CatalogStatusUpdater(TaskContext tatCtx){
		taskContext = tatCtx;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

	public void setStatus(String objType,Object	status){
		Map<String,Object> properties = execResult.getProperties();
		// The map is created on first use. LinkedHashMap keeps labels in the order they were first
		// set, and setting an existing label again overwrites its value in place.
		if(properties == null){
			properties = new LinkedHashMap<String,Object>();
			execResult.setProperties(properties);
		}
		properties.put(objType, status);
	}

	public void setPercentDone(int	done){
		execResult.setPercent(done);
	}

	void sendStatusUpdate(){
		taskContext.update(execResult);
	}

	public void setStatus(XSBStatus STATUS_IN_PROGRESS) {
		this.execResult.setStatus(STATUS_IN_PROGRESS);
	}

	public void setResults(String status) {
		this.execResult.setResults(status);
	}
	
}
